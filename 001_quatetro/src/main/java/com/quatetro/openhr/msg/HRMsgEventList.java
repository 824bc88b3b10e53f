/*
 * Builds the event-list request from a row limit and an SQL statement. The setters only store the
 * values. doWrite emits the instance header, then the limit, then the formatted statement, and the
 * receiver depends on that order. getDescription shows the raw statement and the limit. Unset
 * fields default to 0 and null.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgEventList extends HRAnonymousMessage {

    private static final long serialVersionUID = -8837337950952626165L;

    /**
     * Upper bound on returned events. It is sent exactly as set, with no range check, and defaults
     * to 0.
     */
    private int maxEvents;

    private String sqlStatement;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultEventList();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EVENT_LIST;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString
                .addIndentLine("SQL statement = " + quoteValue(getSqlStatement()), 1));
        buffer.append(TString.addIndentLine("Max event count = "
                + TString.toString(maxEvents), 1));
        return buffer.toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_EVENT_LIST.getCode());
        // The limit must precede the SQL text, because the statement is the variable-length tail
        // of the message.
        addULong(maxEvents, 3);
        // formatSQL is applied here only, so getSqlStatement still returns the unformatted text.
        addVariableString(formatSQL(getSqlStatement()), 4);
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    public void setMaxEvents(int maxEvents) {
        this.maxEvents = maxEvents;
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    public int getMaxEvents() {
        return maxEvents;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }
}
