/*
 * Decodes the reply to a send-messages request, which after its reply code holds a single boolean
 * saying whether sending succeeded.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultSendMessages extends HRResult {

    private static final long serialVersionUID = -1213457686723123114L;

    private boolean success;

    public MessageDescription getMessageDescription() {
	return MessageDescription.R_SEND_MESSAGES;
    }

    @Override
    public String getDescription() {
	StringBuffer buffer = new StringBuffer(128).append(TString.addIndentLine(resume(), 0));
	buffer.append(TString.addIndentLine("Success ? " + success, 1));
	return buffer.toString();
    }

    @Override
    protected void doRead(HRMessage message) throws IOException {
	checkCode(MessageDescription.R_SEND_MESSAGES.getCode());
	// success stays false until this flag has been read.
	success = getBoolean();
    }

    public boolean isSuccess() {
	return success;
    }
}
