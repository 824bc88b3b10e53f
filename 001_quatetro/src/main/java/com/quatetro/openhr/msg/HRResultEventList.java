/*
 * Decodes one page of an event list: a flag saying whether more events remain, a count, then one
 * LogEvent per entry. Each entry has fixed fields, plus a file name and additional text only when
 * the session has EV10_EXTENDED installed, so the layout depends on session state at read time.
 * Events keep their received order; getDescription numbers them from 1, while getEvent takes
 * zero-based indexes.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.LogEvent;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HRResultEventList extends HRResult {

    private static final long serialVersionUID = -1469394032421023195L;

    /**
     * Read first, before the event count.
     */
    private boolean moreEventsAvailable;
	private List<LogEvent> events;

	public MessageDescription getMessageDescription() {
        return MessageDescription.R_EVENT_LIST;
    }

	public String getDescription() {

		StringBuffer sb
			= new StringBuffer(128).append(TString.addIndentLine(resume(), 0))
			.append(TString.addIndentLine("More events available ? "
				+ TString.toString(moreEventsAvailable), 1));

		int index = 1;
		for (Iterator<LogEvent> it = events.iterator(); it.hasNext(); ) {
			LogEvent event = it.next();
			sb.append(TString.addIndentLine(
				"Event #" + index++ + " = " + event.toString(), 2));
		}

		return sb.toString();
	}

	public int getEventCount() {
		// Returns 0 before doRead, while events is still null.
		return (events != null) ? events.size() : 0;
	}

	public List<LogEvent> getEvents() { return events; }

	public LogEvent getEvent(int index) {
		return events.get(index);
	}

	public String resume() {
		return super.resume() + ", " + Integer.toString(getEventCount()) + " event(s)";
	}

	protected void doRead(final HRMessage inResponse) throws IOException {
	    checkCode(MessageDescription.R_EVENT_LIST.getCode());

		moreEventsAvailable = getBoolean();
		int eventCount = getUInt(3);
		events = new ArrayList<LogEvent>(eventCount);

		for (int i = 0; i < eventCount; i++) {
			LogEvent event = new LogEvent();
			event.setNumber(getULong(9));
			event.setSource(getString(12));
			event.setCategory(getString(12));
			event.setMachine(getString(40));
			// Unlike the detail reply, a list entry carries only one timestamp and no long
			// description.
			event.setTimestamp(getTSAsLong());
			event.setLevel(getChar());
			event.setClientId(getUInt(9));
			event.setUserId(getString(25));
			event.setShortDescription(getString(55));

			// The session's feature set must match the layout the server sent. Adding or omitting
			// these two reads shifts every following entry, and the page flag and count read
			// earlier stay correct while the later events do not.
			if (getSession().isFeatureInstalled(HRFeature.EV10_EXTENDED)) {
				event.setFileName(getString(254));
				event.setAdditional(getVariableString(4));
			}

			events.add(event);
		}
	}

	public boolean isMoreEventsAvailable() {
		return moreEventsAvailable;
	}
}
