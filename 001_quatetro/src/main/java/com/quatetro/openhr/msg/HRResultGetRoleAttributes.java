/*
 * Decodes a role attributes response: a two-character return code and, only when it is "00", fixed
 * role fields followed by a block of optional fields whose total length is read first. Each
 * optional field is read only while the remaining length covers its size, and that length is
 * reduced after each read. Fields not reached keep their defaults: null, or -1 for nudoss and pgp.
 * getDescription reports those defaults as "<Missing from response>". The getters return the
 * stored fields directly.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Lecture des attributs de rôles */

public class HRResultGetRoleAttributes extends HRResult {

    private static final long serialVersionUID = -6591494437371275534L;

    /**
     * Any code other than "00" stops doRead right after this field, leaving every other field at
     * its default.
     */
    protected String          returnCode;
    protected String          roleTemplate;
    protected String          roleParameter;
    protected boolean         delegated;
    protected String          owner;
    protected Timestamp       publishingTimestamp;
    /**
     * Null unless the return code was "00". It is then a sorted set, empty when no activities were
     * read.
     */
    protected Set<String>     skippedActivites;
    /**
     * -1 marks the value as absent. getDescription checks for it instead of null, and pgp uses the
     * same convention.
     */
    protected int             nudoss           = -1;
    protected int             pgp              = -1;
    protected String          localization;
    protected String          label;

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_ROLE_ATTRIBUTES;
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(256).append(TString.addIndentLine(resume(), 0))
                .append(TString.addIndentLine("Return code = " + quoteValue(returnCode), 1))
                .append(TString.addIndentLine("Template = " + quoteValue(roleTemplate), 1))
                .append(TString.addIndentLine("Parameter = " + quoteValue(roleParameter), 1))
                .append(TString.addIndentLine("Delegated ? " + delegated, 1))
                .append(TString.addIndentLine("Owner = " + quoteValue(owner), 1));
        if (publishingTimestamp != null) {
            buffer.append(TString.addIndentLine(
                    "Publishing timestamp = " + TFormatter.getIsoTimestampFormat().format(publishingTimestamp), 1));
        }
        else {
            buffer.append(TString.addIndentLine("Publishing timestamp = <Missing from response>", 1));
        }
        // The set is a TreeSet, so activities print sorted, for example [A, B].
        if (skippedActivites != null) {
            buffer.append(
                    TString.addIndentLine("Skipped activities = " + quoteValue(Arrays.asList(skippedActivites.toArray())
                            .toString()), 1));
        }
        else {
            buffer.append(TString.addIndentLine("Skipped activities = <Missing from response>", 1));
        }
        if (nudoss != -1) {
            buffer.append(TString.addIndentLine("Role nudoss = " + quoteValue(Integer.toString(nudoss)), 1));
        }
        else {
            buffer.append(TString.addIndentLine("Role nudoss = <Missing from response>", 1));
        }
        if (pgp != -1) {
            buffer.append(TString.addIndentLine("PGP = " + quoteValue(Integer.toString(pgp)), 1));
        }
        else {
            buffer.append(TString.addIndentLine("PGP = <Missing from response>", 1));
        }
        if (localization != null) {
            buffer.append(TString.addIndentLine("Localization = " + quoteValue(localization), 1));
        }
        else {
            buffer.append(TString.addIndentLine("Localization = <Missing from response>", 1));
        }
        if (label != null) {
            buffer.append(TString.addIndentLine("Label = " + quoteValue(label), 1));
        }
        else {
            buffer.append(TString.addIndentLine("Label = <Missing from response>", 1));
        }
        return buffer.toString();
    }

    @Override
    protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_GET_ROLE_ATTRIBUTES.getCode());
        returnCode = getString(2);
        if ("00".equals(returnCode)) {
            roleTemplate = getString(20);
            roleParameter = getString(64);
            delegated = getBoolean();
            owner = getString(25);

            // Remaining length of the optional fields
            int length = getUInt(4);
            // Some variables may be not set
            if (length >= 19) {
                publishingTimestamp = getTS();
                length -= 19;
            }
            // Each check is independent. A length of 10 fails the 19 check but passes this one, so
            // nudoss is read next.
            if (length >= 9) {
                nudoss = getUInt(9);
                length -= 9;
            }
            if (length >= 9) {
                pgp = getUInt(9);
                length -= 9;
            }
            if (length >= 2) {
                localization = getString(2);
                length -= 2;
            }
            int skippedActivityCount = 0;
            if (length >= 4) {
                skippedActivityCount = getUInt(4);
                length -= 4;
            }
            // Created even when no count was read, so after a "00" response the set is never null.
            skippedActivites = new TreeSet<String>();
            // Stops at the count or when fewer than 8 remain. A count of 3 with 20 left reads two
            // (20 to 12 to 4) and leaves the third unread, so the label check then sees 4.
            for (int i = 0; i < skippedActivityCount && length >= 8; length -= 8, i++) {
                skippedActivites.add(getString(8));
            }
            // The label is read only if a full 100 remain after the activities.
            if (length >= 100) {
                label = getString(100);
                length -= 100;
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
}
