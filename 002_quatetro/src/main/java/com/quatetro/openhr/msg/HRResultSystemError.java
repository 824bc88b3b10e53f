/*
 * Decodes a server system-error reply into public string fields and renders them as multi-line or
 * single-line text. doRead reads a four-field header. When all four are empty, it fills zoerr1 and
 * zoerr2 with fixed text and reads nothing more. Otherwise it reads cdsfct, five 30-wide zones and
 * a variable-length message. isBlank and isVirtualSessionTimeoutSystemError test the parsed fields
 * afterwards.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/** 
 * A system error, sent by the server.
 */
public class HRResultSystemError extends HRResult {
    private static final long serialVersionUID = 8058397107571721580L;
    private static final String VIRTUAL_SESSION_TIMEOUT = "VIRTUAL_SESSION_TIMEOUT";
    /**
     * cdret starts as two spaces and is not set by doRead, so getCdret returns that default unless
     * a caller assigns the public field.
     */
    public String cdret = "  ";

    /**
     * The other fields start as empty strings, so the descriptions and isBlank do not meet null
     * unless a caller assigns one.
     */
    public String tyerre = "";

    public String tyordr = "";

    public String cdprog = "";

    public String cdfonc = "";

    public String cdsfct = "";

    public String zoerr1 = "";

    public String zoerr2 = "";

    public String zoerr3 = "";

    public String zoerr4 = "";

    public String zoerr5 = "";

    public String msg = "";

    public boolean isLocal = false;

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_SYSTEM_ERROR;
    }

    public String getDescription() {
        String desc;
        desc = TString.addIndentLine(resume(), 0);

        desc += TString.addIndentLine("TYERRE= " + tyerre, 1);
        desc += TString.addIndentLine("TYORDR= " + tyordr, 1);
        desc += TString.addIndentLine("CDPROG= " + cdprog, 1);
        desc += TString.addIndentLine("CDFONC= " + cdfonc, 1);
        desc += TString.addIndentLine("CDSFTC= " + cdsfct, 1);
        desc += TString.addIndentLine("ZOERR1= " + zoerr1, 1);
        desc += TString.addIndentLine("ZOERR2= " + zoerr2, 1);
        desc += TString.addIndentLine("ZOERR3= " + zoerr3, 1);
        desc += TString.addIndentLine("ZOERR4= " + zoerr4, 1);
        desc += TString.addIndentLine("ZOERR5= " + zoerr5, 1);
        desc += TString.addIndentLine("MSG= " + msg, 1);

        return desc;
    }

    /**
     * Build this system error description in one line.
     *
     * @return String
     */
    public String getOneLineDescription() {
        // Lists the same fields as getDescription, joined by ", " on one line, and then applies
        // TString.appendLine to the buffer.
        String sep = ", ";

        StringBuffer buf = new StringBuffer();

        buf.append(resume());
        buf.append(sep + "TYERRE= " + tyerre);
        buf.append(sep + "TYORDR= " + tyordr);
        buf.append(sep + "CDPROG= " + cdprog);
        buf.append(sep + "CDFONC= " + cdfonc);
        buf.append(sep + "CDSFTC= " + cdsfct);
        buf.append(sep + "ZOERR1= " + zoerr1);
        buf.append(sep + "ZOERR2= " + zoerr2);
        buf.append(sep + "ZOERR3= " + zoerr3);
        buf.append(sep + "ZOERR4= " + zoerr4);
        buf.append(sep + "ZOERR5= " + zoerr5);
        buf.append(sep + "MSG= " + msg);

        TString.appendLine(buf);

        return buf.toString();
    }

    protected void doRead(HRMessage requestData) throws IOException {
        // The header widths are 1, 1, 3 and 2, and all four are read before deciding which layout
        // follows.
        tyerre = getString(1);

        tyordr = getString(1);

        cdprog = getString(3);

        cdfonc = getString(2);

        // An empty header means the dispatcher timed out
        if (TString.isEmpty(tyerre) && TString.isEmpty(tyordr) && TString.isEmpty(cdprog) && TString.isEmpty(cdfonc)) {

            // These texts are set only in this branch, so a timed-out reply never counts as blank
            // for isBlank. It also leaves cdsfct, zoerr3 to zoerr5 and msg at their defaults.
            zoerr1 = "time-out";
            zoerr2 = "Dispatcher error";
        } else {
            // The full layout is cdsfct 2 wide, then five 30-wide zones, then a message read by
            // getVariableString(3).
            cdsfct = getString(2);

            zoerr1 = getString(30);

            zoerr2 = getString(30);

            zoerr3 = getString(30);

            zoerr4 = getString(30);

            zoerr5 = getString(30);

            msg = getVariableString(3);
        }
    }

    public boolean isBlank() {
        // Checks nine fields, but not cdsfct or msg, so a reply with only those two set still
        // counts as blank.
        return "".equals(tyerre) && "".equals(tyordr) && "".equals(cdfonc) && "".equals(cdprog) && "".equals(zoerr1)
                && "".equals(zoerr2) && "".equals(zoerr3) && "".equals(zoerr4) && "".equals(zoerr5);
    }

    public boolean isVirtualSessionTimeoutSystemError() {
        // Compares only zoerr1 with the constant, using case-sensitive equals.
        return VIRTUAL_SESSION_TIMEOUT.equals(getZoerr1());
    }

    /* Getters */
    public String getCdfonc() {
        return cdfonc;
    }

    public String getCdprog() {
        return cdprog;
    }

    public String getCdret() {
        return cdret;
    }

    public String getCdsfct() {
        return cdsfct;
    }

    public String getTyerre() {
        return tyerre;
    }

    public String getTyordr() {
        return tyordr;
    }

    public String getZoerr1() {
        return zoerr1;
    }

    public String getZoerr2() {
        return zoerr2;
    }

    public String getZoerr3() {
        return zoerr3;
    }

    public String getZoerr4() {
        return zoerr4;
    }

    public String getZoerr5() {
        return zoerr5;
    }

    public String getMessage() {
        return msg;
    }
}
