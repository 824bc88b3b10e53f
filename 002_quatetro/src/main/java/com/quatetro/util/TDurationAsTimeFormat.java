package com.quatetro.util;

import java.sql.Time;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * This class maps class java.sql.Time objects to a duration format string
 * corresponding to the following pattern:
 * <nobr>"h[h...]{separator}m[m...]"</nobr>
 * That means: the pattern has 0 or more ´h´ for the hours field. The
 * following field is for minutes.
 * A separating (user defined) string can be given between both fields as
 * indicated by {separator}. The following expressions are valid: ("/" is the
 * separating string):
 * <nobr>"mm"</nobr>
 * <nobr>"h/mm"</nobr>
 */
public class TDurationAsTimeFormat extends Format
{
    
    /**
     * Format an object as a string. The given time formatted as a duration 
     * (h:mm).  
     * @param obj the time to format
     * @param toAppendTo a stringbuffer to which the formatted text 
     *                   is appended.
     * @param pos Identifies a field in the formatted text. 
     * @return the formatted string
     * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, 
     *      java.text.FieldPosition)
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, 
            FieldPosition pos) 
    {
        // Convert the time to minutes and let the duration formatter do the work.
        Time oTime = (Time) obj;
        // Time is read as milliseconds since the epoch in UTC; the value is cut down to whole
        // minutes, so seconds are dropped. Durations of a day or more give hours above 23.
        Long oLong  = new Long(oTime.getTime() / (1000 * 60));

        return m_oFormatter.format(oLong, toAppendTo, pos);
    }

    /** 
     * Parses a string as a Time with the duration format. 
     * Converts the parsed number of minutes to a Time of that many
     * milliseconds.
     * @param source a String with the duration.
     * @param status the position at which parsing starts
     * @return the object, or null if parsing fails
     * @see java.text.Format#parseObject(java.lang.String, 
     *      java.text.ParsePosition)
     */
    public Object parseObject (String source, ParsePosition status) 
    {
        // parseObject returns the Integer minute count from TDurationFormat.parse, or null on
        // failure.
        Number oNumber = (Number) m_oFormatter.parseObject(source, status);
        if (oNumber == null) {
            return null;
        }
        // Works the other way from format: minutes become epoch milliseconds, so the Time shows as
        // a wall clock time only in UTC.
        return new Time(oNumber.longValue() * 60 * 1000);
    }
    
    /** The duration formatter to do the basic work. */
    private TDurationFormat m_oFormatter = new TDurationFormat();
    private static final long serialVersionUID = 3300546834967126132L;
}
