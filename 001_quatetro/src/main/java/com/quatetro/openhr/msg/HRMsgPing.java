/*
 * Dispatcher ping with service name PING and executable code *PING. Its body is only the instance
 * header, attributes are disabled, and the description is the resume line alone.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgPing extends AbstractDispatcherMessage
{
    private static final long serialVersionUID = 4053054434542121111L;

    /**
     * Declared final, so subclasses cannot send the ping to another dispatcher service.
     */
    @Override
    protected final String getDispatcherServiceName()
    {
        return "PING";
    }

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultPing();
    }

    /**
     * Header
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        // No field follows the header, so the written message is the header alone.
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }

    @Override
    public String getDescription()
    {
        StringBuilder buffer = new StringBuilder(1024);

        buffer.append(TString.addIndentLine(resume(), 0));

        return buffer.toString();
    }

    /**
     * Returns '*PING'
     * 
     * @return '*PING'
     * 
     * @see MessageDescription#getCode()
     */
    @Override
    public String getExecutableCode()
    {
        return "*PING";
    }
}
