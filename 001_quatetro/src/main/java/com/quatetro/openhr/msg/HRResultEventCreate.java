/*
 * Decodes the reply to an event-create request. doRead reads the new event's number, which it
 * wraps in a LogEvent.Key, and then a success flag.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.LogEvent;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultEventCreate extends HRResult {

    private static final long serialVersionUID = 4214331098427215771L;

    private LogEvent.Key event;
    private boolean success;

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_EVENT_CREATE;
    }

    public String getDescription() {
        // Dereferences event, so this should be called only after doRead has set it.
        return new StringBuffer(128)
            .append(TString.addIndentLine(resume(), 0))
            .append(TString.addIndentLine("Number = " + event.getNumber(), 1))
            .append(TString.addIndentLine("Success = " + Boolean.toString(success), 1))
            .toString();
    }

    protected void doRead(final HRMessage inResponse) throws IOException {
        checkCode(MessageDescription.R_EVENT_CREATE.getCode());

        event = new LogEvent.Key();
        event.setNumber(getULong(9));

        success = getBoolean();
    }

    /**
     * Returns 0 instead of failing when doRead has not yet set event.
     */
    public long getNumber() { return (event == null) ? 0 : event.getNumber(); }
    public boolean isSuccess() { return success; }
}
