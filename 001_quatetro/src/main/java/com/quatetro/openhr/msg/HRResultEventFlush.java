/*
 * Decodes an event-flush reply that holds the number of events the flush deleted, read as one
 * unsigned field of width 4.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultEventFlush extends HRResult {

    private static final long serialVersionUID = -1469394032421023193L;

    /**
     * This is a count, not a list of events, and it stays 0 until doRead runs.
     */
    private int deletedEvents;

	public MessageDescription getMessageDescription() {
        return MessageDescription.R_EVENT_FLUSH;
    }

	public String getDescription() {
		return new StringBuffer(resume())
			.append(TString.addIndentLine("number of deleted events : "
				+ deletedEvents, 1))
			.toString();
	}

	public int getDeletedEvents() {
		return deletedEvents;
	}


	protected void doRead(final HRMessage inResponse) throws IOException {
	    checkCode(MessageDescription.R_EVENT_FLUSH.getCode());

		deletedEvents = getUInt(4);
	}
}
