/*
 * Decodes the reply to a user-list query. doRead checks the message code and reads a two-character
 * return code. "00" is followed by a four-wide count and that many entries of a nine-wide signed
 * nudoss and a 25-wide user id. "01" carries nothing more, and any other code throws
 * HRRuntimeException. The two constants name these codes for isUserListDescriptions and
 * isUserListEmpty.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Basic result of user list query.
 */
public class HRResultGetUsers extends HRResult {
    private static final long serialVersionUID = -3142072351433546523L;
    public static final String RETURN_CODE_USER_LIST_DESCRIPTIONS = "00";
    public static final String RETURN_CODE_USER_LIST_EMPTY = "01";
  
    protected String returnCode;
    /**
     * Left null for "01", and also for "00" with a count of zero, since the list is only created
     * when at least one entry follows.
     */
    protected List<UserDescription> userDescriptions;

    /** User descriptions, as returned by the server. */
    public static class UserDescription implements Serializable {
        private static final long serialVersionUID = 6122112661363498090L;
        protected int nudoss;
        protected String userId;

        public int getNudoss() {
            return nudoss;
        }

        public String getUserId() {
            return userId;
        }
    }

    protected void doRead(HRMessage requestData) throws IOException {
        checkCode(MessageDescription.R_GET_USERS.getCode());

        returnCode = getString(2);
        if ("00".equals(returnCode)) {
            int nb = getUInt(4);
            if (nb > 0) {
                userDescriptions = new ArrayList<UserDescription>();
                for (int i = 0; i < nb; i++) {
                    UserDescription userDescription = new UserDescription();
                    // This field is read signed, unlike the unsigned count before it.
                    userDescription.nudoss = getSInt(9);
                    userDescription.userId = getString(25);
                    userDescriptions.add(userDescription);
                }
            }
        } else if (!"01".equals(returnCode)) {
            // The exception stops parsing at the unknown code, so nothing after it is read.
            throw new HRRuntimeException("Unexpected return code <" + returnCode + ">");
        }
    }

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_USERS;
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(TString.addIndentLine(resume(), 0));
        sb.append(TString.addIndentLine("Return code = " + returnCode, 1));
        // For "00" with no entries the list is null, so only the return-code line is printed.
        if ("00".equals(returnCode)) {
            // User description list
            if (userDescriptions != null) {
                sb.append(TString.addIndentLine("User descriptions: " + TString.toString(userDescriptions.size()), 1));
                int i = 0;
                for (Iterator<UserDescription> iter = userDescriptions.iterator(); iter.hasNext(); i++) {
                    UserDescription userDescription = iter.next();
                    sb.append(TString.addIndentLine(TString.toString(i) + ", " + "NUDOSS = "
                            + TString.toString(userDescription.getNudoss()) + ", " + "USERID = " + userDescription.getUserId(), 2));
                }
            }
        } else if ("01".equals(returnCode)) {
            sb.append(TString.addIndentLine("No user found", 1));
        }
        return sb.toString();
    }

    /**
     * Tests the same "00" literal that doRead checks, so this is true even when no entries were
     * read.
     */
    public boolean isUserListDescriptions() {
        return RETURN_CODE_USER_LIST_DESCRIPTIONS.equals(returnCode);
    }

    public boolean isUserListEmpty() {
        return RETURN_CODE_USER_LIST_EMPTY.equals(returnCode);
    }

    public String getReturnCode() {
        return returnCode;
    }

    /**
     * Returns the internal list itself, or null when no entry was read, so callers see null rather
     * than an empty list.
     */
    public List<UserDescription> getUserDescriptions() {
        return userDescriptions;
    }
}
