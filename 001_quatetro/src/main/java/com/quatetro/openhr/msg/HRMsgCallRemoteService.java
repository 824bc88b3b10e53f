/*
 * Builds a dispatcher message that calls a named procedure of a remote service, writing the
 * service name, procedure name and a serialized request after the dispatcher header. The caller
 * sets all three values before the message is written, and doWrite rejects a blank name or a null
 * request with MessageException. getNature finds the service's security nature by sending a
 * separate security query through the message's session. It caches the answer per service name in
 * a static map shared by every instance.
 */
package com.quatetro.openhr.msg;

import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.service.IServiceRequest;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HRMsgCallRemoteService extends AbstractDispatcherMessage {
    private static final Log logger = OPHRCLogger.main;
    /**
     * Filled lazily by getNature with one entry per service name. Later messages for an already
     * cached service skip the remote lookup, whichever instance made the first query.
     */
    private static final Map<String, Nature> SERVICE_SECURITIES = 
        Collections.synchronizedMap(new LinkedHashMap<String, Nature>());
    
    private static final long serialVersionUID = 5216178998398695662L;
    
    private String serviceName;
    private String procedureName;
    private IServiceRequest serviceRequest;
    
    @Override
    protected String getDispatcherServiceName() {
        // Service and procedure are folded into the name; for example, service ORDERS with
        // procedure CREATE gives "CALL_REMOTE_SERVICE (Service=ORDERS, Procedure=CREATE)". Unset
        // values print as null.
        return "CALL_REMOTE_SERVICE (Service=" + getServiceName() + ", Procedure=" + getProcedureName() + ")";
    }

    @Override
    protected HRResult doCreateResult() {
        return new HRResultCallRemoteService();
    }
    
    @Override
    protected void doWrite() throws MessageException, IOException {
        // After the header, the fields go in a fixed order: service name, procedure name (both
        // variable strings with width argument 3), then the serialized request with width argument
        // 8. The receiver reads them in that order.
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
        
        // Check service name
        if(StringUtils.isBlank(this.serviceName))
            throw new MessageException("The service name <" + this.serviceName + "> is blank");
        
        // Check procedure name
        if(StringUtils.isBlank(this.procedureName))
            throw new MessageException("The procedure name <" + this.procedureName + "> is blank");
        
        // Check service request
        if(serviceRequest == null)
            throw new MessageException("The service request hasn't been set");
        
        // Ok now send the request
        // Service name
        addVariableString(this.serviceName, 3);
        
        // Procedure name
        addVariableString(this.procedureName, 3);
        
        // Serialized object
        addSerializable(this.serviceRequest, 8);
    }    

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    @Override
    public String getDescription() {
        // Only the resume line is given; service, procedure and request are left out of the
        // description.
        final StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        return buffer.toString();
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @param serviceName the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return the procedureName
     */
    public String getProcedureName() {
        return procedureName;
    }

    /**
     * @param procedureName the procedureName to set
     */
    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    /**
     * @return the serviceRequest
     */
    public IServiceRequest getServiceRequest() {
        return serviceRequest;
    }

    /**
     * @param serviceRequest the serviceRequest to set
     */
    public void setServiceRequest(IServiceRequest serviceRequest) {
        this.serviceRequest = serviceRequest;
    }

    @Override
    public String getExecutableCode() {
        return "*CALLSRV";
    }

    @Override
    public synchronized Nature getNature() {
        // A blank service name fails here, before any cache lookup, since the name is the cache
        // key.
        if(StringUtils.isBlank(serviceName))
            throw new IllegalStateException("The service name hasn't been set");
        // The lock is held per instance while the cache is static. Two instances can both miss and
        // each send a query, and the later put replaces the earlier entry.
        if(!SERVICE_SECURITIES.containsKey(serviceName)) {
            if(logger.isDebugEnabled())
                logger.debug("Retrieving security configuration for service <" + serviceName + "> ...");
            
            final IHRSession session = getSession();
            if(session == null)
                throw new IllegalStateException("The session hasn't been set");
            
            final HRMsgGetServiceSecurity request = new HRMsgGetServiceSecurity();
            request.setServiceName(serviceName);
            // The reply to the security query is cast to HRResultGetServiceSecurity. Its nature is
            // stored under the service name before being read back below.
            SERVICE_SECURITIES.put(serviceName, ((HRResultGetServiceSecurity)session.sendMessage(request)).getNature());
            
            if(logger.isDebugEnabled())
                logger.debug("Successfully retrieved security configuration for service <" + serviceName + ">");
        }
        
        // I get the nature from the cache
        final Nature nature = SERVICE_SECURITIES.get(serviceName);
        
        if(logger.isDebugEnabled())
            logger.debug("Service <" + serviceName + "> has to be called as a " + nature.getName() + " service");
        
        return nature;
    }        
};
