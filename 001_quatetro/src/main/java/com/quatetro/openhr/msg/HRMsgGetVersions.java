/*
 * Dispatcher request with service name GET_DESIGN_VERSION and executable code *VERSION. Its body
 * is only a header written without an instance, attributes are disabled, and the description is
 * the resume line alone.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgGetVersions extends AbstractDispatcherMessage
{
    private static final long serialVersionUID = -2946744477537785051L;

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultGetVersions();
    }

    @Override
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        // No field follows this header, since the message holds no parameters of its own.
        addHeaderWithoutInstance(MessageDescription.S_DISPATCHER.getCode());
    }

    @Override
    public String getDescription()
    {
        return TString.addIndentLine(resume(), 0);
    }

    @Override
    public String getExecutableCode()
    {
        return "*VERSION";
    }
    
    @Override
    protected String getDispatcherServiceName()
    {
        return "GET_DESIGN_VERSION";
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }
}
