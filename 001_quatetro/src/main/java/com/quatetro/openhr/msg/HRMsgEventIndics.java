/*
 * Builds the event-indicators request, a message with no parameters of its own. doWrite emits only
 * the instance header, and getDescription holds only the resume line. There is no state to set
 * before sending.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgEventIndics extends HRAnonymousMessage {

    private static final long serialVersionUID = -8210273001698822051L;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultEventIndics();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EVENT_INDICS;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        return buffer.toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        // The body is empty: the header carrying the S_EVENT_INDICS code is the whole payload.
        addHeaderWithInstance(MessageDescription.S_EVENT_INDICS.getCode());
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }
}
