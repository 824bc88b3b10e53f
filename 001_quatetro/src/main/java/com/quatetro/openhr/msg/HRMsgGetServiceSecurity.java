/*
 * Builds a dispatcher request for the security settings of one named service. The name is held in
 * serviceName and must be set through setServiceName before the message is written. doWrite adds
 * the header and then the name as a variable-length string, and it throws MessageException for a
 * blank name.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Get service security message.
 */
public class HRMsgGetServiceSecurity
    extends AbstractDispatcherMessage {

    /** Serial UID */
    private static final long serialVersionUID = -7125187855460341649L;

    /** Service name */
    private String serviceName;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDispatcherServiceName() {
        // Embeds the current name, so an unset name shows as "Service=null".
        return "GET_SERVICE_SECURITY (Service=" + getServiceName() + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetServiceSecurity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
        // Null, empty and whitespace-only names fail here, and the header has already been added
        // when the exception is thrown.
        if (StringUtils.isBlank(serviceName)) {
            throw new MessageException("The service name <" + serviceName + "> is blank");
        } else {
            addVariableString(serviceName, 3);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAttributeEnabled() {
        // Not handled
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        // The description holds only the resume line and does not include the service name.
        return new StringBuffer(128).append(
                TString.addIndentLine(resume(), 0)).toString();
    }

    /**
     * Returns the service name.
     *
     * @return The service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets the service name.
     *
     * @param serviceName
     *            The service name
     */
    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExecutableCode() {
        return "*SRVSEC";
    }

}
