/*
 * Decodes the reply to a close-conversation request. doRead checks the message code, then keeps
 * the return code, which isConversationClosed compares with "00".
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultCloseConversation extends HRResult {

    private static final long serialVersionUID = -8155376604918820540L;

    private String returnCode;

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_CLOSE_CONVERSATION;
    }

    public String getDescription() {
        return TString.addIndentLine(resume(), 0);
    }

    protected void doRead(final HRMessage inResponse) throws IOException {
        checkCode(MessageDescription.R_CLOSE_CONVERSATION.getCode());
        returnCode = getString(2);
    }

    public boolean isConversationClosed() {
        // Any other code yields false, as does a null code when doRead has not run.
        return "00".equals(returnCode);
    }
}
