/*
 * Decodes a role-attributes response and renders it as indented text. doRead first checks the
 * message code, then reads a two-character return code. Only for "00" does it read the fixed role
 * fields and a length-prefixed optional tail. For any other code, every other field keeps its
 * default of null, false or -1. Each tail field is read only while enough declared length remains,
 * and getDescription shows a missing-value placeholder for each optional field that was never
 * read.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class HRResultGetRoleAttributes extends HRResult {
    private static final long serialVersionUID = -6591494437371275534L;

    protected String returnCode;

    protected String roleTemplate;

    protected String roleParameter;

    protected boolean delegated;

    protected String owner;

    protected Timestamp publishingTimestamp;

    protected Set<String> skippedActivites;

    protected String customerId = null;

    protected boolean superUser = false;

    /**
     * Like pgp below, this stays -1 unless the optional tail had room for it, and getDescription
     * treats -1 as absent.
     */
    protected int nudoss = -1;

    protected int pgp = -1;
    
    protected String localization;

    protected String label;

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_ROLE_ATTRIBUTES;
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(TString.addIndentLine(resume(), 0));
        sb.append(TString.addIndentLine("Return code = " + quoteValue(returnCode), 1));
        sb.append(TString.addIndentLine("Template = " + quoteValue(roleTemplate), 1));
        sb.append(TString.addIndentLine("Parameter = " + quoteValue(roleParameter), 1));
        sb.append(TString.addIndentLine("Delegated ? " + delegated, 1));
        sb.append(TString.addIndentLine("Owner = " + quoteValue(owner), 1));
        if (publishingTimestamp != null) {
            sb.append(TString.addIndentLine("Publishing timestamp = "
                    + TFormatter.getIsoTimestampFormat().format(publishingTimestamp), 1));
        } else {
            sb.append(TString.addIndentLine("Publishing timestamp = <Missing from response>", 1));
        }
        // The set is null only when the return code was not "00", since a successful read always
        // creates it, even when it stays empty.
        if (skippedActivites != null) {
            sb.append(TString.addIndentLine("Skipped activities = "
                    + quoteValue(Arrays.asList(skippedActivites.toArray()).toString()), 1));
        } else {
            sb.append(TString.addIndentLine("Skipped activities = <Missing from response>", 1));
        }
        if (nudoss != -1) {
            sb.append(TString.addIndentLine("Role nudoss = " + quoteValue(Integer.toString(nudoss)), 1));
        } else {
            sb.append(TString.addIndentLine("Role nudoss = <Missing from response>", 1));
        }
        if (pgp != -1) {
            sb.append(TString.addIndentLine("PGP = " + quoteValue(Integer.toString(pgp)), 1));
        } else {
            sb.append(TString.addIndentLine("PGP = <Missing from response>", 1));
        }
        if (localization != null) {
            sb.append(TString.addIndentLine("Localization = " + quoteValue(localization), 1));
        } else {
            sb.append(TString.addIndentLine("Localization = <Missing from response>", 1));
        }
        if (label != null) {
            sb.append(TString.addIndentLine("Label = " + quoteValue(label), 1));
        } else {
            sb.append(TString.addIndentLine("Label = <Missing from response>", 1));
        }
        return sb.toString();
    }

    protected void doRead(HRMessage requestData) throws IOException {
        checkCode(MessageDescription.R_GET_ROLE_ATTRIBUTES.getCode());

        returnCode = getString(2);
        if ("00".equals(returnCode)) {
            roleTemplate = getString(20);
            roleParameter = getString(64);
            delegated = getBoolean();
            owner = getString(25);

            // Length of the optional trailing data
            int l = getUInt(4);

            // Each optional field is taken only if the remaining length covers its full width, and
            // that width is then subtracted. A later field can still be read after an earlier one
            // was skipped. With l = 30, the timestamp takes 19 (11 left), nudoss takes 9 (2 left),
            // pgp is skipped for lack of 9, and localization takes the last 2.
            if (l >= 19) {
                publishingTimestamp = getTS();
                l -= 19;
            }
            if (l >= 9) {
                nudoss = getUInt(9);
                l -= 9;
            }
            if (l >= 9) {
                pgp = getUInt(9);
                l -= 9;
            }
            if (l >= 2) {
                localization = getString(2);
                l -= 2;
            }
            // Without the 4-wide count, the loop below runs zero times and the set stays empty.
            int nactx = 0;
            if (l >= 4) {
                nactx = getUInt(4);
                l -= 4;
            }

            // A TreeSet keeps the activity codes sorted and folds duplicates into one entry.
            skippedActivites = new TreeSet<String>();

            // The loop stops after nactx entries or when fewer than 8 units remain, whichever
            // comes first, so a count larger than the tail cannot read past the declared length.
            for (int i = 0; i < nactx && l >= 8; i++, l -= 8) {
                skippedActivites.add(getString(8));
            }
            if (l >= 100) {
                label = getString(100);
                l -= 100;
            }
            // Four units are consumed as a three-character customer id plus one flag character,
            // and superUser is true only when that character is 'Y'.
            if (l >= 4) {
                customerId = getString(3);
                superUser = (getChar() == 'Y');
                l -= 4;
            }

            // Discards whatever declared length the known fields did not use, so the tail is
            // consumed in full.
            if (l > 0) {
                skip(l);
            }
        }
    }

    public String getReturnCode() {
        return returnCode;
    }

    public boolean isDelegated() {
        return delegated;
    }

    public String getOwner() {
        return owner;
    }

    public Timestamp getPublishingTimestamp() {
        return publishingTimestamp;
    }

    public String getRoleParameter() {
        return roleParameter;
    }

    public String getRoleTemplate() {
        return roleTemplate;
    }

    public Set<String> getSkippedActivites() {
        return skippedActivites;
    }

    public int getNudoss() {
        return nudoss;
    }

    public int getPgp() {
        return pgp;
    }

    public String getLabel() {
        return label;
    }

    public String getLocalization() {
        return localization;
    }

    public String getCustomerId() {
        return customerId;
    }

    public boolean isSuperUser() {
        return superUser;
    }
}
