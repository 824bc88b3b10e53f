/*
 * Holds five three-letter string codes as interface constants, so code can refer to them by name.
 */
package com.quatetro.openhr.job;

public interface HRJobOutputFormat
{
    public static final String  CDFORS_XMD = "XMD";
    public static final String  CDFORS_TXT = "TXT";
    public static final String  CDFORS_XMZ = "XMZ";
    public static final String  CDFORS_PRH = "PRH";
    public static final String  CDFORS_XML = "XML";
}
