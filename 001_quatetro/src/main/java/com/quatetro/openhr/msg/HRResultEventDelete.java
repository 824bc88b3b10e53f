/*
 * Decodes an event-delete reply: a count followed by that many pairs of event number and success
 * flag, each stored as a DeletedEvent in the order received. The list stays null until doRead
 * runs. getDeletedEventCount and resume tolerate that by reporting 0, while getDescription and
 * getDeletedEvent use the list directly.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.LogEvent;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HRResultEventDelete extends HRResult {

    private static final long serialVersionUID = -1469394032421023191L;

    /**
	 * Event with result of operation.
	 */
	public class DeletedEvent extends LogEvent.Key
	{
        private static final long serialVersionUID = 4137707581899372424L;

        /**
         * Whether the server deleted this event; it is read right after the event's number.
         */
        private boolean success;

		public boolean isSuccess() { return success; }
		public void setSuccess(boolean b) { success = b; }
	}

	private List<DeletedEvent> deletedEvents;

	public MessageDescription getMessageDescription() {
        return MessageDescription.R_EVENT_DELETE;
    }

	public String getDescription() {
		StringBuffer sb
			= new StringBuffer(128).append(TString.addIndentLine(resume(), 0));

		// The description numbers events from 1, whereas getDeletedEvent takes a zero-based index.
		int index = 1;
		for (Iterator<DeletedEvent> it = deletedEvents.iterator(); it.hasNext(); ) {
			DeletedEvent event = it.next();
			sb.append(TString.addIndentLine(
				"Event #" + index++ + " = "
				+ event.toString() + ", "
				+ (event.isSuccess() ? "deleted" : "not deleted"),
				2));
		}

		return sb.toString();
	}

	public int getDeletedEventCount() {
		return (deletedEvents != null)
			? deletedEvents.size()
			: 0;
	}

	public List<DeletedEvent> getDeletedEvents() { return deletedEvents; }

	public DeletedEvent getDeletedEvent(int index) {
		return deletedEvents.get(index);
	}

	public String resume() {
		return super.resume() + ", " + Integer.toString(getDeletedEventCount()) + " event(s)";
	}

	protected void doRead(final HRMessage inResponse) throws IOException {
	    checkCode(MessageDescription.R_EVENT_DELETE.getCode());

		int eventCount = getUInt(3);
		// Sized to the announced count; a count of 0 yields an empty list, not null.
		deletedEvents = new ArrayList<DeletedEvent>(eventCount);
		for (int i = 0; i < eventCount; i++) {
			// DeletedEvent is a non-static inner class, so each instance holds a reference to this
			// result object.
			DeletedEvent event = new DeletedEvent();
			event.setNumber(getULong(9));
			event.setSuccess(getBoolean());

			deletedEvents.add(event);
		}
	}
}
