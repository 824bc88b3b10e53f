/*
 * Wraps a one-character operating-system code and turns it into a display label, and tells whether
 * that system sorts in EBCDIC order.
 */
package com.quatetro.openhr;

import com.quatetro.util.TString;

public class HROperatingSystem {

    public final static char OS_UNKNOWN = ' ';
    public final static char OS_GCOS7 = 'C';
    public final static char OS_GCOS8 = 'F';
    public final static char OS_ICL = 'I';
    public final static char OS_VAX = 'L';
    public final static char OS_IBM_MVS = '0';
    public final static char OS_IBM_DOS = '1';
    public final static char OS_UNIX = 'U';
    public final static char OS_IBM_MVS_OLD = 'Z';
    public final static char OS_OS2 = '2';
    public final static char OS_AS400 = 'A';
    public final static char OS_WINNT = 'N';

    private char type;

    private HROperatingSystem(char type) {

        this.type = type;
    }

    /**
     * Accepts any char, including codes with no constant here, and builds a new instance on every
     * call.
     */
    public static HROperatingSystem fromChar(char type) {

        return new HROperatingSystem(type);
    }

    public char getType() {

        return this.type;
    }

    public String getLabel() {

        // Both MVS codes share the label MVS; any other code, such as 'C' or ' ', falls through to
        // the unknown message, which embeds the raw character.
        switch (this.type) {
            case OS_IBM_MVS:
            case OS_IBM_MVS_OLD:
                return "MVS";
            case OS_OS2:
                return "OS2";
            case OS_UNIX:
                return "UNIX";
            case OS_AS400:
                return "OS400";
            case OS_WINNT:
                return "WINNT";
        }

        return TString.format("Unknown Operating system: <#%1>", TString.toString(this.type));
    }

    public boolean isEbcdicComparisonOrder() {

        // True only for the two MVS codes and the AS400 code.
        return OS_IBM_MVS == this.type || OS_IBM_MVS_OLD == this.type || OS_AS400 == this.type;
    }
}
