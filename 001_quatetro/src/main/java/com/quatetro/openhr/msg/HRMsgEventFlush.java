/*
 * Builds the event-flush request, which carries one SQL statement. The statement is stored as
 * given by setSqlStatement. doWrite runs it through formatSQL before writing it after the instance
 * header, while getDescription shows the unformatted text in quotes. No check is made here on a
 * null or blank statement.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRMsgEventFlush extends HRAnonymousMessage {

    private static final long serialVersionUID = 8764809714627881517L;

    /**
     * Raw statement text. Formatting is applied only at write time, so the getter returns what the
     * caller set.
     */
    private String sqlStatement;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultEventFlush();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EVENT_FLUSH;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString
                .addIndentLine("SQL statement = " + quoteValue(getSqlStatement()), 1));
        return buffer.toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_EVENT_FLUSH.getCode());
        // The formatted statement, not the stored one, goes on the wire as a variable-length
        // string with 4 as its size argument.
        addVariableString(formatSQL(getSqlStatement()), 4);
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return false;
    }

    public String getSqlStatement() {
        return sqlStatement;
    }
}
