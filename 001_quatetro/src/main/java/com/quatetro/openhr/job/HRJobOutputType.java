/*
 * Holds eight short string codes as interface constants; each value equals the part of its name
 * after TYPE_, for example TYPE_HTM is "HTM".
 */
package com.quatetro.openhr.job;

public interface HRJobOutputType
{
    public static final String  TYPE_FO = "FO";
    public static final String  TYPE_HTM = "HTM";
    public static final String  TYPE_CSV = "CSV";
    public static final String  TYPE_REC = "REC";
    public static final String  TYPE_SLK = "SLK";
    public static final String  TYPE_ORG = "ORG";
    public static final String  TYPE_OHT = "OHT";
    public static final String  TYPE_OFO = "OFO";
}
