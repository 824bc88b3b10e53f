/*
 * Decodes an event-indicators reply: four unsigned width-8 counters (total events, today's errors,
 * all errors, active events), followed by six more width-8 fields that doRead consumes without
 * keeping. getDescription lists the four counters under the summary.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultEventIndics extends HRResult {

    private static final long serialVersionUID = -1469394032421023194L;

    private int eventNumber;
	private int todayErrorNumber;
	private int errorNumber;
	private int activeEventNumber;

	public MessageDescription getMessageDescription() {
        return MessageDescription.R_EVENT_INDICS;
    }

	public String getDescription() {
		return new StringBuffer(resume())
			.append(TString.addIndentLine("event number : " + eventNumber, 1))
			.append(TString.addIndentLine("today error number : "
				+ todayErrorNumber, 1))
			.append(TString.addIndentLine("error number : "
				+ errorNumber, 1))
			.append(TString.addIndentLine("active event number : "
				+ activeEventNumber, 1))
			.toString();
	}

	protected void doRead(final HRMessage inResponse) throws IOException {
	    checkCode(MessageDescription.R_EVENT_INDICS.getCode());

		eventNumber = getUInt(8);
		todayErrorNumber = getUInt(8);
		errorNumber = getUInt(8);
		activeEventNumber = getUInt(8);

		// The six trailing fields are skipped so that the whole reply is consumed; no getter
		// exposes their values.
		skip(8);
		skip(8);
		skip(8);
		skip(8);
		skip(8);
		skip(8);
	}

	public int getEventNumber() {
		return eventNumber;
	}

	public int getTodayErrorNumber() {
		return todayErrorNumber;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public int getActiveEventNumber() {
		return activeEventNumber;
	}
}
