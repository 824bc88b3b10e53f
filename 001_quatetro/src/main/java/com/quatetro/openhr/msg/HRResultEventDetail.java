/*
 * Decodes the full detail of one log event into a LogEvent, with doRead reading the fixed-width
 * fields and then the variable-length ones in message order. getDescription shows a subset:
 * source, category, machine, the start timestamp in ISO form, and both descriptions. getEvent
 * exposes the whole object, including end timestamp, level, client, user, file name and additional
 * text.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.LogEvent;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;

public class HRResultEventDetail extends HRResult {

    private static final long serialVersionUID = -1469394032421023192L;

	private LogEvent event;

	public MessageDescription getMessageDescription() {
        return MessageDescription.R_EVENT_DETAIL;
    }

	public String getDescription() {
		return new StringBuffer(128)
			.append(TString.addIndentLine(resume(), 0))
			.append(TString.addIndentLine("Source = " + quoteValue(event.getSource()), 1))
			.append(TString.addIndentLine("Category = " + quoteValue(event.getCategory()), 1))
			.append(TString.addIndentLine("Machine = " + quoteValue(event.getMachine()), 1))
			.append(TString.addIndentLine("Timestamp = " + quoteValue(
					TFormatter.getIsoTimestampFormat().format(
							new Timestamp(event.getTimestamp()))), 1))
			.append(TString.addIndentLine("Short Description = " + quoteValue(event.getShortDescription()), 1))
			.append(TString.addIndentLine("Long Description = " + quoteValue(event.getLongDescription()), 1))
			.toString();
	}

	protected void doRead(final HRMessage inResponse) throws IOException {
	    checkCode(MessageDescription.R_EVENT_DETAIL.getCode());

		event = new LogEvent();

		event.setNumber(getULong(9));
		event.setSource(getString(12));
		event.setCategory(getString(12));
		event.setMachine(getString(40));
		// Start and end timestamps are read as long values. Only the start one is displayed, by
		// wrapping it in a Timestamp for the ISO formatter in getDescription.
		event.setTimestamp(getTSAsLong());
		event.setEndTimestamp(getTSAsLong());
		event.setLevel(getChar());
		event.setClientId(getULong(9));
		event.setUserId(getString(25));
		event.setShortDescription(getString(55));
		event.setFileName(getString(254));
		// The last two fields are variable-length and come after all the fixed-width ones; both
		// are read with the same width-4 accessor.
		event.setLongDescription(getVariableString(4));
		event.setAdditional(getVariableString(4));
	}

	public LogEvent getEvent() {
		return event;
	}
}
