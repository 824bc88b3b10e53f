/*
 * Decodes a delete-population reply, where the return code decides what follows. "00" ends the
 * message, "01" is followed by the rejected population ID, and any other code raises a
 * RuntimeException. The code is kept in returnCode, which isSuccess, isFailure and
 * isInvalidPopulationId test, and getDescription renders the same two cases with their labels.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultDeletePopulation extends HRResult {

    private static final long serialVersionUID = 2991695922737197191L;

    /**
     * These are the only return codes doRead accepts.
     */
    public static final String SUCCESS              = "00"; 
    public static final String INVALID_POPULATION_ID = "01";

    private String returnCode;
    private String populationId;

    protected void doRead(final HRMessage inResponse) throws IOException {
        checkCode(MessageDescription.R_DELETE_POPULATION.getCode());

        // The return code is read first because it decides whether a population ID field follows
        // it.
        returnCode = getString(2);
        if (!isSuccess()) {
            if (isInvalidPopulationId()) {
                // This field is present only on the "01" path; on success populationId stays null.
                populationId = getString(19);
            }
            else {
                throwInvalidReturnCode();
            }
        }
    }

    /**
     * The exception is unchecked, so callers of doRead need not handle a new checked type. Its
     * message lists both accepted codes.
     */
    private void throwInvalidReturnCode() {
        throw new RuntimeException("Unexpected return code <" + returnCode
                + ">. Valid values are (" + SUCCESS + "," + INVALID_POPULATION_ID + ")");
    }

    public String getDescription() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(TString.addIndentLine(resume(), 0));
        if (isSuccess()) {
            sb.append(TString.addIndentLine("Return code = " + quoteValue(returnCode) + " (SUCCESS)", 1));
        }
        else {
            if (isInvalidPopulationId()) {
                sb.append(TString.addIndentLine("Return code = " + quoteValue(returnCode) + " (INVALID_POPULATION_ID)", 1));
                sb.append(TString.addIndentLine("Population ID = " + quoteValue(populationId), 1));
            }
            else {
                // After a successful doRead this cannot occur, since doRead already rejects other
                // codes. It also throws when returnCode is still null because doRead never ran.
                throwInvalidReturnCode();
            }
        }

        return sb.toString();
    }

    public boolean isSuccess() {
        return SUCCESS.equals(returnCode);
    }

    public boolean isFailure() {
        // True for "01" as well as for a null code before reading.
        return !isSuccess();
    }

    public boolean isInvalidPopulationId() {
        return INVALID_POPULATION_ID.equals(returnCode);
    }
    
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_DELETE_POPULATION;
    }

    public String getPopulationId() {
        return populationId;
    }

    public String getReturnCode() {
        return returnCode;
    }

}
