/*
 * Logout request to the dispatcher service LOGOUT. It holds a virtual session ID and writes it
 * after the instance header and a blank filler. resume and getDescription both show the ID. The
 * process code is empty and attributes are disabled.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgLogout
    extends
        AbstractDispatcherMessage
{
    private static final long serialVersionUID = -8986328361287423164L;

    private String virtualSessionId;

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultLogout();
    }

    @Override
    public String resume()
    {
        // The session ID is appended to the parent resume, so it shows up wherever only resume()
        // is used.
        return
            super.resume()
            + ", Virtual session ID = "
            + quoteValue(virtualSessionId);
    }

    @Override
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
        // Blank filler written with the same argument 20 that HRMsgLogin passes for its login
        // module hint right after the header, keeping the two bodies alike up to the session ID.
        addWhitespace(20);
        addString(virtualSessionId, 64);
    }

    @Override
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(256);
        buffer
            .append(TString.addIndentLine(resume(), 0))
            .append(
                TString.addIndentLine(
                    "Virtual session ID = "
                        + quoteValue(virtualSessionId),
                    1));
        return buffer.toString();
    }

    /**
     * Returns '**LOGOUT', as this message is addressed to the dispatcher.
     *
     * @return '**LOGOUT'
     *
     * @see MessageDescription#getCode()
     */
    @Override
    public String getExecutableCode()
    {
        return "**LOGOUT";
    }

    /**
     * Returns an empty string.
     *
     * @return An empty string.
     *
     * @see com.quatetro.openhr.msg.HRMessage#getProcessCode()
     */
    @Override
    public String getProcessCode()
    {
        return "";
    }

    public void setVirtualSessionId(String virtualSessionId)
    {
        this.virtualSessionId = virtualSessionId;
    }

    @Override
    protected String getDispatcherServiceName()
    {
        return "LOGOUT";
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }
}
