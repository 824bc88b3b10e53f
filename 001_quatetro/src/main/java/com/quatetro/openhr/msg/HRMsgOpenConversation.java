/*
 * Anonymous request that opens a conversation on a virtual session. doWrite writes the
 * S_OPEN_CONVERSATION instance header followed by the session ID set through setVirtualSessionId.
 * getDescription prints that ID under the resume line.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgOpenConversation extends HRAnonymousMessage
{
    private static final long serialVersionUID = -465268886564081219L;

    /**
     * Virtual session ID to use for conversation.
     */
    private String virtualSessionId;

    /**
     * Initializes message result.
     */
    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultOpenConversation();
    }

    /**
     * Header Virtual session ID
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        addHeaderWithInstance(MessageDescription.S_OPEN_CONVERSATION.getCode());
        // The ID is written as stored; setVirtualSessionId does no checks on the value.
        addString(virtualSessionId, 64);
    }

    @Override
    public String getDescription()
    {
        // The ID is concatenated without quoteValue, so a null ID prints as the word null.
        StringBuffer buffer = new StringBuffer(128);

        // Resume
        buffer.append(TString.addIndentLine(resume(), 0));

        // Virtual sesion id
        buffer.append(TString.addIndentLine(
            "Virtual session ID = " + virtualSessionId,
            1));

        return buffer.toString();
    }

    @Override
    public String getProcessCode()
    {
        return "";
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_OPEN_CONVERSATION;
    }

    public void setVirtualSessionId(String virtualSessionId)
    {
        this.virtualSessionId = virtualSessionId;
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }
}
