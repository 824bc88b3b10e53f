/*
 * Anonymous request for the list of virtual sessions. doWrite writes only the instance header for
 * S_LIST_VIRTUAL_SESSIONS, the process code is empty, attributes are disabled, and the description
 * is just the resume line.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgListVirtualSessions
    extends
        HRAnonymousMessage
{
    private static final long serialVersionUID = 2265118412816991611L;

    /**
     * Initializes message result.
     */
    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultListVirtualSessions();
    }

    /**
     * Header of an message for an instance.
     */
    @Override
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        // The header takes its code from S_LIST_VIRTUAL_SESSIONS, the same description
        // getMessageDescription returns, so the written code and the reported description match.
        addHeaderWithInstance(
            MessageDescription.S_LIST_VIRTUAL_SESSIONS.getCode());
    }

    /**
     * Returns an empty string, as this message has no executable.
     *
     * @return An empty string
     *
     * @see HRMessage#getProcessCode()
     */
    @Override
    public String getProcessCode()
    {
        return "";
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_LIST_VIRTUAL_SESSIONS;
    }

    @Override
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(128);

        buffer.append(TString.addIndentLine(resume(), 0));

        return buffer.toString();
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }

}
