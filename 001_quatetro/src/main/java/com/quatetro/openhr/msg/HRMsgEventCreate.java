/*
 * Builds a request that stores one log event. doWrite writes an instance header and then the
 * event's fields in a fixed order. Source, category, machine, user ID, short description and file
 * name use fixed widths, the timestamp is written as a long, the level as one character and the
 * client ID with a width of 9. Two variable-length texts come last. getDescription renders the
 * same event for logging. The event must be set with setEvent before either method is used.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.LogEvent;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Store events
 */
public class HRMsgEventCreate extends HRAnonymousMessage {
    private static final long serialVersionUID = -1469394032421023190L;
    /**
     * Null until setEvent is called, and doWrite and getDescription both dereference it without a
     * null check.
     */
    private LogEvent event;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultEventCreate();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EVENT_CREATE;
    }

    @Override
    public String getDescription() {
        return new StringBuffer(128)
            .append(TString.addIndentLine(this.resume(), 0))
            .append(TString.addIndentLine("Source = " + quoteValue(this.event.getSource()), 1))
            .append(TString.addIndentLine("Category = " + quoteValue(this.event.getCategory()), 1))
            .append(TString.addIndentLine("Machine = " + quoteValue(this.event.getMachine()), 1))
            .append(TString.addIndentLine("Timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(
                new Timestamp(this.event.getTimestamp()))), 1))
            .append(TString.addIndentLine("Level = " + quoteValue(this.event.getLevel()), 1))
            .append(TString.addIndentLine("ClientId = " + this.event.getClientId(), 1))
            .append(TString.addIndentLine("UserId = " + quoteValue(this.event.getUserId()), 1))
            .append(TString.addIndentLine("FileName = " + quoteValue(this.event.getFileName()), 1))
            .append(TString.addIndentLine("Short Description = "+quoteValue(this.event.getShortDescription()),1))
            .append(TString.addIndentLine("Long Description = "+quoteValue(this.event.getLongDescription()),1))
            .toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        this.addHeaderWithInstance(MessageDescription.S_EVENT_CREATE.getCode());
        this.addString(this.event.getSource(), 12);
        this.addString(this.event.getCategory(), 12);
        this.addString(this.event.getMachine(), 40);
        // The order of these writes is the message layout, so reordering them or changing a width
        // changes what is sent.
        this.addTSAsLong(this.event.getTimestamp());
        this.addChar(this.event.getLevel());
        this.addULong(this.event.getClientId(), 9);
        this.addString(this.event.getUserId(), 25);
        this.addString(this.event.getShortDescription(), 55);
        this.addString(this.event.getFileName(), 254);
        this.addVariableString(this.event.getLongDescription(), 4);
        // The additional text is sent but does not appear in getDescription.
        this.addVariableString(this.event.getAdditional(), 4);
    }

    /**
     * Event to be created
     * @param event the event to create
     */
    public void setEvent(LogEvent event) {
        this.event = event;
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }
}
