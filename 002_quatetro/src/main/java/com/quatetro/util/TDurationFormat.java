package com.quatetro.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.lang.StringUtils;

/**
 * This class maps Numbers to a duration format string corresponding to
 * the following pattern:
 * "h[h...]{separator}m[m...]"
 * That means: the pattern has 0 or more 'h' for the hours field. The
 * following field is for minutes.
 * A separating (user defined) string can be given between both fields as
 * indicated by {separator}. The following expressions are valid:("/" is the
 * separating string):
 * "mm" 
 * "h/mm"
 */
public class TDurationFormat extends NumberFormat 
{

    /** 
     * Constructor. Constructs a standard duration format (h:mm).
     */
    public TDurationFormat() 
    {
        // Construct the format for hours, simple assign
        // the standard format.
        this("h:mm");
    }
    
    /** 
     * Constructor. Constructor with a specified pattern.
     * @param pattern the pattern to construct the duration format
     */
    public TDurationFormat(String pattern) 
    {
        this.pattern = pattern;
        
        hourLength = 0;
        minuteLength = 0; 
        
        // Sets hourLength, separator and minuteLength. The pattern is read once here and not
        // checked further.
        computePattern(pattern);
    }
    
    /**
     * Computes the duration format pattern with respect to the pattern of the
     * duration format.
     * @param pattern pattern of the duration format
     */       
    private void computePattern(String pattern)
    {
        int first = 0;
        
        // Compute the hour length with respect to the pattern.      
        for (first = 0; first < pattern.length(); first++) {
            char c = pattern.charAt(first);
            
            // Only leading h or H characters count as hours; an h later in the pattern ends up in
            // the separator.
            if ((c != 'h') && (c != 'H')) 
                break;
                
            hourLength++;
        }
        
        // Compute the separator of both fields.
        int last = pattern.indexOf('m');
        if (last != -1) {
            separator = pattern.substring(first, last);
        } else {
            separator = pattern.substring(first);
        }
        
        // A leading backslash escapes the separator, e.g. "h\:mm" gives ":". A lone "\" is kept as
        // it is.
        if (separator.startsWith("\\") && 
                separator.length() > 1 ) {
            separator = separator.substring(1);
        }
        
        // Computes the minute length with respect to the pattern.        
        if(pattern.lastIndexOf('m') != -1) 
            minuteLength = pattern.lastIndexOf('m') - last + 1;
    }
    
    /**
     * Accesses method to get the duration format pattern.
     * @return duration format used
     */
    public String toPattern() 
    {
        return pattern;
    }
    
    /**
     * Converts a string to a number.
     * The hour part is multiplied by 60 and the minute part is added.
     * If the parse is okay, the function returns the time as a integer 
     * that represents the duration in minutes. 
     * A time of '2:15' will be formatted to the Integer value 135.
     *                           
     * @param text string to convert
     * @param parsePosition contains the position at which the parsing is to
     *						start.
     * @return Integer represents the duration as number of minutes,
     *         or null if parsing fails.
     */
    public Number parse(String text, ParsePosition parsePosition) 
    {
        // Find separator position
        int startPpos = parsePosition.getIndex();
        // With an empty separator the input is split by length instead, in the block below.
        int sepIndex = (StringUtils.isEmpty(separator)
                ? -1 : text.indexOf(separator, startPpos)); 
        
        boolean bSepInsert = false;
        
        
        if(sepIndex < 0) {
            if ( hourLength > 0)         {
                
                // If the string didn't contain a separator, short strings
                // only hold hours; otherwise the last minuteLength
                // characters are taken as minutes. Eg. "1015"
                if ((text.indexOf('-') < 0) &&
                    (
                        (text.length() <= hourLength) ||
                        (text.length() < 3) && (text.length() < hourLength + minuteLength)
                    )
                ) {
                    sepIndex = text.length();
                } else if ((text.indexOf('-') >= 0) &&
                    (
                        (text.length() - 1 <= hourLength) ||
                        (text.length() < 4) && (text.length() - 1 < hourLength + 
                    		minuteLength)
                    )
                ) {
                    sepIndex = text.length();
                } else {
                    // Without a separator the last minuteLength characters are minutes. With
                    // "h:mm", "1015" splits into 10 and 15.
                    sepIndex = text.length() - minuteLength;
                    bSepInsert = true;
                }
            } else {
                // With no hour field the whole text is minutes.
                sepIndex = 0;
                bSepInsert = true;
            }
        } 
        
        // The first string contains a hour string
        String hourStr = "0";
        if (hourLength > 0) {
            // The hour text starts at the parse position, but the length checks above use the
            // whole string.
            hourStr = text.substring(startPpos, sepIndex);
        }

        // get the sign of the hour string (1 positiv, -1 negativ)
        int sign = (hourStr.indexOf('-') >= 0 ? -1 : 1);
        
        //Convert the hour string to int
        int hourTmp;
        try {
            hourTmp = Integer.parseInt(hourStr);
        }
        catch (NumberFormatException e) {
            parsePosition.setIndex(0);
            parsePosition.setErrorIndex(startPpos);
            return null; 
        }
        
        // The minute string follows the separator, or starts at the
        // split position if no separator was found.
        int startMin = 0;
        String minStr;
        // If the split point is at the end of the text, minutes are taken as 0, e.g. "5" gives
        // 300.
        if (sepIndex <= text.length() - 1) {
            if (!bSepInsert) {
                startMin = sepIndex + separator.length();
            } else {
                startMin = sepIndex;
            }
            minStr = text.substring(startMin);
        } else {
            minStr = "0";
        }
        
        int minTmp;
        try {
            minTmp = Integer.parseInt(minStr);
        }
        catch (NumberFormatException e) {
            parsePosition.setIndex(0);
            parsePosition.setErrorIndex(startMin);
            return null; 
        }
           
        // Negative minutes are only allowed without hours.
        if ((hourLength > 0 && minTmp < 0)
                || (Math.abs(minTmp) > 60 )) {
            parsePosition.setIndex(0);
            parsePosition.setErrorIndex(startMin);
            return null; 
        }
        
        // Compute the minutes with the sign and the minute part
        int min = sign * (Math.abs(hourTmp) * 60 + minTmp);
        
        // A successful parse always uses up the whole text.
        parsePosition.setIndex(text.length());
        
        // Return the sum of hours and minutes as a number
        return new Integer(min);
    }

    
    /**
     * Converts a given number that represents minutes into the duration
     * format string.
     * A number that represents 125 minutes is converted with the default
     * pattern to the following string:
     * 2:05
     *
     * @param number Number to be converted.
     * @param toAppendTo StringBuffer the output string.
     * @param pos field position.
     * @return string buffer containing the appended string.
     */
    public StringBuffer format(long number, StringBuffer toAppendTo, 
            FieldPosition pos) 
    {
        // Get the sign
        String sign = (number < 0) ? "-" : "";

        // Calculate called with positive numbers
        long tmpNumber = Math.abs(number);
        
        // Example: 125 gives 2 hours and 5 minutes, shown as "2:05" with the default pattern.
        long hours = tmpNumber / 60;
        long min = (hourLength > 0) ? tmpNumber % 60 : tmpNumber;
        
        // Append the sign
        toAppendTo.append(sign);
                
        // Append hour part if any were computed    
        if (hourLength > 0) {
            // The count of 'h' gives the minimum number of digits; more hours still show in full,
            // e.g. 1500 minutes gives "25:00".
            String hPattern = TString.repeat("0", hourLength);
            DecimalFormat hourFormat = new DecimalFormat(hPattern);
            toAppendTo.append(hourFormat.format(hours));
        }
            
        // Append separator if any was computed.
        if (separator != null) {
            toAppendTo.append(separator);
        }
            
        // Append minute part if any were computed    
        if (minuteLength > 0) {
            String mPattern = TString.repeat("0", minuteLength);
            DecimalFormat minFormat = new DecimalFormat(mPattern);
            toAppendTo.append(minFormat.format(min));
        }
        
        return toAppendTo;
    }

    /* Doubles are not formatted; the buffer is returned unchanged. */
    public StringBuffer format(double number, StringBuffer toAppendTo, 
            FieldPosition pos) {
        return toAppendTo;    
    }
    
    private String pattern;
    private String separator = "";
    private int hourLength;
    private int minuteLength;
    private static final long serialVersionUID = -4754137168565353811L;
}
