/*
 * Builds a request that deletes logged events by number. doWrite writes an instance header, a
 * count of events and then each event key's number. The event list is created lazily by addEvent
 * or replaced by setEvents, and a null list is written as a count of zero. getDescription lists
 * the events numbered from 1.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.LogEvent;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Message for deleting logged events.
 */
public class HRMsgEventDelete extends HRAnonymousMessage {
    private static final long serialVersionUID = -2998267170241271713L;

    /**
     * Null until addEvent or setEvents is called. setEvents keeps the caller's list and getEvents
     * returns that same list, so changes made outside this class affect what is written.
     */
    private List<LogEvent.Key> events;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultEventDelete();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EVENT_DELETE;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(TString.addIndentLine(this.resume(), 0));
        if (this.events != null) {
            buffer.append(TString.addIndentLine(this.events.size() + " event(s)", 1));
            int i = 0;
            for (Iterator<LogEvent.Key> iter = this.events.iterator(); iter.hasNext();) {
                LogEvent.Key event = iter.next();
                // The displayed numbering starts at 1 while the loop index starts at 0.
                buffer.append(TString.addIndentLine("Event #" + (1 + i) + ": " + event.toString(), 2));
                i++;
            }
        } else {
            buffer.append(TString.addIndentLine(" no event", 1));
        }
        return buffer.toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        this.addHeaderWithInstance(MessageDescription.S_EVENT_DELETE.getCode());
        if (this.events != null) {
            // The count written equals the list size, and each event then contributes exactly one
            // number after it.
            this.addUInt(this.events.size(), 3); // Number of events to delete
            for (Iterator<LogEvent.Key> iter = this.events.iterator(); iter.hasNext();) {
                LogEvent.Key event = iter.next();
                this.addULong(event.getNumber(), 9); // Event to delete
            }
        } else {
            // A null list still writes a zero count, so the message keeps the same layout.
            this.addUInt(0, 3);
        }
    }

    public List<LogEvent.Key> getEvents() {
        return this.events;
    }

    /**
     * Events to be removed
     * @param events the events to set
     */
    public void setEvents(List<LogEvent.Key> events) {
        this.events = events;
    }

    /**
     * Add an event to be removed
     * @param event the event to add
     */
    public void addEvent(LogEvent.Key event) {
        if (this.events == null) {
            this.events = new ArrayList<LogEvent.Key>();
        }
        this.events.add(event);
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }
}
