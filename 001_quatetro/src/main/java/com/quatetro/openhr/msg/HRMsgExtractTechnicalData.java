package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Message to extract data from OpenHR database using a given technical SQL
 * select statement.
 */
@AttributeEnabled
public class HRMsgExtractTechnicalData extends HRAnonymousMessage {

    private static final long serialVersionUID = 7935715549102221416L;

    /**
     * SQL statement text to use for data extraction.
     */
    private String sqlStatement;

    private int firstRow;

    private int maxRows;

    private int maxSeconds = 9999;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultExtractTechnicalData();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_EXTRACT_TECHNICAL_DATA.getCode());

        // firstRow is sent 1-based in 5 digits, so the valid range is 0 to 99998.
        if ((firstRow < 0) || ((firstRow + 1) > 99999)) {
            throw new MessageException("Invalid firstRow parameter: "
                    + Integer.toString(firstRow));
        }

        addULong(firstRow + 1, 5);

        // firstRow plus maxRows may not pass 99999; for example, firstRow 99990 allows at most 9
        // rows.
        if ((maxRows < 0) || ((firstRow + maxRows) > 99999)) {
            throw new MessageException("Invalid maxRows parameter: "
                    + Integer.toString(maxRows));
        }

        addULong(maxRows, 5);

        // The 4-digit field caps maxSeconds at 9999, which is also the default.
        if ((maxSeconds < 0) || (maxSeconds > 9999))
            throw new MessageException("Invalid maxSeconds parameter: "
                    + Integer.toString(maxSeconds));

        addULong(maxSeconds, 4);

        String formattedSqlStatement = formatSQL(sqlStatement);
        // Both the blank check and the length check apply to the formatted SQL, because that is
        // the text sent.
        if (StringUtils.isBlank(formattedSqlStatement))
            throw new MessageException("SQL statement is blank");

        // The length must fit the 4-digit length field written below.
        if (formattedSqlStatement.length() > 9999) {
            throw new MessageException("SQL statement is too long ("
                    + Integer.toString(formattedSqlStatement.length()) + " chars (> 9999))");
        }

        // The SQL is formatted again here instead of reusing formattedSqlStatement.
        addVariableString(formatSQL(sqlStatement), 4);
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128);

        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine("SQL statement = " + sqlStatement, 1));
        buffer.append(TString.addIndentLine("First row = " + TString.toString(firstRow), 1));
        buffer.append(TString.addIndentLine("Max rows = " + TString.toString(maxRows), 1));

        return buffer.toString();
    }

    @Override
    public String getProcessCode() {
        return "*T";
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_EXTRACT_TECHNICAL_DATA;
    }

    /**
     * Gets a 0-based index for first row of data to be extracted.
     * 
     * @return
     */
    public int getFirstRow() {
        return firstRow;
    }

    /**
     * Sets the 0-based index for first row of data to extract.
     * 
     * @param firstRow
     */
    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    /**
     * Gets the maximal row's count to return in resultset(s).
     * 
     * @return
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Sets the maximal row's count to return in resultset(s).
     * 
     * @param maxRows
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Gets the max time elapsed for data extraction before process is aborted.
     * Value is in seconds.
     * 
     * @return
     */
    public int getMaxSeconds() {
        return maxSeconds;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    /**
     * Gets SQL statement text which will be used to extract data.
     * 
     * @return
     */
    public String getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    @Override
    public final void setProcessName(String processName) {
        throw new UnsupportedOperationException(
                "Can't specify a process name for message <"
                        + getMessageDescription().getLabel() + "> since message is handled by process *SBOR");
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return true;
    }

}
