/*
 * Decodes a duplicate-dossier user-error reply. After the code check, doRead takes the signed
 * NUDOSS of the existing dossier and then reads the error list. getDescription prints both under
 * the summary line.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultDuplicateDossier extends HRResultUserError {

    private static final long serialVersionUID = 4163606590937478796L;

    private int nudoss;

    protected void doRead(final HRMessage inResponse) throws IOException {
        checkCode(MessageDescription.R_DUPLICATE_DOSSIER.getCode());

        // Must be read before readErrors, because the errors come after it in the message.
        nudoss = getSInt(9);

        readErrors(inResponse);
    }

    public String getDescription() {
        return new StringBuffer(128)
            .append(TString.addIndentLine(resume(), 0))
            .append(TString.addIndentLine("Duplicated dossier's NUDOSS = " + TString.toString(nudoss), 1))
            .append(TString.addIndentLine(getErrorDescription(), 1))
            .toString();
    }

    public int getNudoss() {
        return nudoss;
    }

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_DUPLICATE_DOSSIER;
    }
}
