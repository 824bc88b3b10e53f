/*
 * Decodes the reply of the dispatcher's EXECUTE_REQUEST service into start and end times, an
 * elapsed duration and a variable-length response text. doRead checks the generic dispatcher code
 * rather than a service-specific one, and getDispatcherServiceName supplies the service name to
 * the parent. getDescription formats the times as dates and the duration as hours down to
 * fractions of a second, and shortens the response for display.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * Execute Request Response Message.
 * 
 * This adapter class is used to decode generic dispatcher result.
 * 
 */
public class HRResultExecuteRequest extends AbstractDispatcherResult {

    private static final long serialVersionUID = 1354567534215343898L;

    private long elapsed;
    private long start;
    private long end;
    private String response;

    @Override
    protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_DISPATCHER.getCode());

        // Start and end are unsigned width-15 values and elapsed a width-9 one; getDescription
        // treats all three as milliseconds, passing the first two to Date and the third to
        // formatDuration.
        start = getULong(15);
        end = getULong(15);
        elapsed = getULong(9);
        response = getVariableString(8);
    }

    @Override
    public String getDescription() {
        StringBuffer sb = new StringBuffer(128).append(TString.addIndentLine(resume(), 0));
        sb.append(TString.addIndentLine("Start time = " + quoteValue(DateFormatUtils.format(new Date(start), "yyyy-MM-dd HH:mm:ss.SSSS")), 1));
        sb.append(TString.addIndentLine("End time = " + quoteValue(DateFormatUtils.format(new Date(end), "yyyy-MM-dd HH:mm:ss.SSSS")), 1));
        sb.append(TString.addIndentLine("Elapsed time = " + DurationFormatUtils.formatDuration(elapsed, "HH:mm:ss.SSSS"), 1));
        // abbreviate keeps at most 256 characters and ends in "..." when it cuts, so a
        // 1000-character response shows as 253 characters plus the ellipsis. getResponse still
        // returns the full text.
        sb.append(TString.addIndentLine("Response = " + quoteValue(StringUtils.abbreviate(response, 256)), 1));

        return sb.toString();
    }

    @Override
    protected String getDispatcherServiceName() {
        return "EXECUTE_REQUEST";
    }

    public long getElapsed() {
        return elapsed;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @return the start
     */
    public long getStart() {
        return start;
    }

    /**
     * @return the end
     */
    public long getEnd() {
        return end;
    }

}
