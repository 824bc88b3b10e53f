/*
 * Builds the request that asks for the detail of one logged event, identified by its event number.
 * The caller sets the number through setNumber, which wraps it in a fresh LogEvent.Key. doWrite
 * then emits the instance header followed by that number, and getDescription renders the same
 * number as an indented text block. Both methods need setNumber to have been called first.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.LogEvent;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgEventDetail extends HRAnonymousMessage {

    private static final long serialVersionUID = 8593275414812886167L;

    /**
     * Stays null until setNumber runs, so getDescription and doWrite both depend on setNumber
     * having been called.
     */
    private LogEvent.Key event;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultEventDetail();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EVENT_DETAIL;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine("Number = " + event.getNumber(), 1));
        return buffer.toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_EVENT_DETAIL.getCode());
        // The event number goes straight after the header, with 9 as the size argument to
        // addULong.
        addULong(event.getNumber(), 9);
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    public void setNumber(long number) {
        // Replaces any earlier key rather than updating it, so only the last number set is sent.
        event = new LogEvent.Key();
        event.setNumber(number);
    }
}
