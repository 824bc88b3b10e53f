/*
 * Decodes a count-population reply into a single dossier count. doRead reads the count after the
 * code check, and it is shown both in the one-line resume and in the multi-line description.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Count population response message.<br>
 * A successful response returns the dossier count of the population.
 */
public class HRResultCountPopulation extends HRResult {

    private static final long serialVersionUID = -1734082612312092375L;

    private int dossierCount;

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_COUNT_POPULATION;
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer(resume());
        TString.appendLine(sb);
        TString.appendIndent(sb, "Dossier count = ", 1).append(TString.toString(dossierCount));
        return sb.toString();
    }

    public int getDossierCount() {
        return dossierCount;
    }

    public String resume() {
        // Extends the base summary; with a count of 12 it ends in ", 12 dossier(s)".
        // getDescription starts from this overridden result, so the count appears there twice.
        return super.resume() + ", " + Integer.toString(getDossierCount()) + " dossier(s)";
    }

    protected void doRead(final HRMessage inResponse) throws IOException {
        checkCode(MessageDescription.R_COUNT_POPULATION.getCode());
        
        // Unsigned field read with width 8; it stays 0 until doRead runs.
        dossierCount = getUInt(8);
    }
}
