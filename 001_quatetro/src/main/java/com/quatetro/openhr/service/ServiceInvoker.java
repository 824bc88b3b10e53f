/*
 * Turns a procedure call into a remote-service message, sends it through a session and unwraps the
 * reply. The session and service name are set through a constructor or setters, and both must be
 * present before perform is called. Each perform call builds one HRMsgCallRemoteService and maps
 * the HRResultCallRemoteService it gets back to either a response or a ServiceException.
 */
package com.quatetro.openhr.service;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.msg.HRMsgCallRemoteService;
import com.quatetro.openhr.msg.HRResultCallRemoteService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class ServiceInvoker implements IService {

    private IHRSession session;
    private String serviceName;

    public ServiceInvoker(String serviceName) {
        this.serviceName = serviceName;
    }
    
    /**
     * No-argument form for setup through setters; serviceName stays null until setServiceName is
     * called.
     */
    public ServiceInvoker() {
    }

    public IHRSession getSession() {
        return session;
    }

    @Override
    public IServiceResponse perform(String procedureName,
            IServiceRequest serviceRequest) throws ServiceException {

        // Missing object state is reported as IllegalStateException, while bad arguments below
        // fail through Validate with IllegalArgumentException.
        if (this.session == null) {
            throw new IllegalStateException("The session hasn't been defined");
        } else if (StringUtils.isBlank(this.serviceName)) {
            throw new IllegalStateException("The service name <"
                    + this.serviceName + "> is blank");
        } else {
            Validate.isTrue(!StringUtils.isBlank(procedureName),
                    "The given procedure name <" + procedureName + "> is blank");
            Validate.isTrue(serviceRequest != null,
                    "The given service request is null");
        }

        HRMsgCallRemoteService request = new HRMsgCallRemoteService();
        request.setServiceName(this.serviceName);
        request.setProcedureName(procedureName);
        request.setServiceRequest(serviceRequest);
        // The cast assumes the session answers this message with HRResultCallRemoteService; any
        // other result type fails here with ClassCastException.
        HRResultCallRemoteService response = (HRResultCallRemoteService) this.session.sendMessage(request);

        // A remote exception wins when both fields are set, and a reply carrying neither is raised
        // as an error rather than returned as null.
        if (response.getException() != null) {
            throw new ServiceException(response.getException());
        } else if (response.getServiceResponse() != null) {
            return response.getServiceResponse();
        } else {
            throw new ServiceException(
                    "The service returned an unexpected response type");
        }
    }

    public void setSession(IHRSession session) {
        this.session = session;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
