/*
 * Builds the request that closes the current user's conversation. doWrite emits only a role header
 * carrying the close-conversation code, and getDescription gives a readable summary of the virtual
 * session, application and conversation number. The message has no body and no attributes.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Message that closes the current user-specific conversation.
 */
public class HRMsgCloseConversation extends HRUserMessage {
    private static final long serialVersionUID = -6520002992909551870L;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultCloseConversation();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        // The header is the whole payload, and nothing is written after it.
        this.addHeaderWithRole(MessageDescription.S_CLOSE_CONVERSATION.getCode());
    }

    @Override
    public String getProcessCode() {
        return "";
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_CLOSE_CONVERSATION;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(256);

        buffer.append(TString.addIndentLine(this.resume(), 0));
        // Reads through getConversation() and getSession(), so both must be available before a
        // description is requested.
        buffer.append(TString.addIndentLine(
            "Virtual session ID = " + this.getConversation().getUser().getVirtualSessionId(), 1));
        buffer.append(TString.addIndentLine(
            "Application ID = " + this.getSession().getApplicationId(), 1));
        buffer.append(TString.addIndentLine(
            "Conversation number = " + this.getConversation().getConversationNumber(), 1));

        return buffer.toString();
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }
}
