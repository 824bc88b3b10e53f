/*
 * Decodes the reply to a request that stores a population under an identifier. A two-character
 * return code follows the reply code. Code 00 brings a timestamp, codes 01 and 02 bring the
 * population identifier back, and anything else raises a RuntimeException from doRead or
 * getDescription. Unlike the select-and-store reply, success carries no dossier count.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;

public class HRResultStorePopulation extends HRResult {

    private static final long serialVersionUID = -646528047896082151L;

    public static final String SUCCESS = "00";

    public static final String POPULATION_ID_ALREADY_USED = "01";

    public static final String INVALID_POPULATION_ID = "02";

    private String returnCode;

    private Timestamp timestamp;

    private String populationId;

    @Override
    protected void doRead(HRMessage message) throws IOException {
	checkCode(MessageDescription.R_STORE_POPULATION.getCode());
	returnCode = getString(2);
	// Only the branch taken sets its field: after code 02 timestamp stays null, and after code 00
	// populationId stays null.
	if (isSuccess()) {
	    timestamp = getTS();
	}
	else if (isInvalidPopulationId() || isPopulationIdAlreadyUsed()) {
	    populationId = getString(19);
	}
	else {
	    // unknown return code
	    throwInvalidReturnCode();
	}
    }

    private void throwInvalidReturnCode() {
	throw new RuntimeException("Unexpected return code <" + returnCode + ">. Valid values are " + "(" + SUCCESS + "," + INVALID_POPULATION_ID + "," + POPULATION_ID_ALREADY_USED + ")");
    }
    
    @Override
    public String getDescription() {
	StringBuffer buffer = new StringBuffer(256);
	buffer.append(TString.addIndentLine(resume(), 0));
	if (isSuccess()) {
	    buffer.append(TString.addIndentLine("Return code = " + quoteValue(returnCode) + " (SUCCESS)", 1));
	    // Reached only on success, where doRead has set timestamp.
	    buffer.append(TString.addIndentLine("Population timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(timestamp)), 1));
	}
	else if (isInvalidPopulationId()) {
	    buffer.append(TString.addIndentLine("Return code = " + quoteValue(returnCode) + " (INVALID_POPULATION_ID)", 1));
	    buffer.append(TString.addIndentLine("Population ID = " + quoteValue(populationId), 1));
	}
	else if (isPopulationIdAlreadyUsed()) {
	    buffer.append(TString.addIndentLine("Return code = " + quoteValue(returnCode) + " (POPULATION_ID_ALREADY_USED)", 1));
	    buffer.append(TString.addIndentLine("Population ID = " + quoteValue(populationId), 1));
	}
	else {
	    throwInvalidReturnCode();
	}
	return buffer.toString();
    }

    public boolean isSuccess() {
	return SUCCESS.equals(returnCode);
    }

    public boolean isFailure() {
	// True for both error codes, and also when no return code has been read.
	return !isSuccess();
    }

    public boolean isPopulationIdAlreadyUsed() {
	return POPULATION_ID_ALREADY_USED.equals(returnCode);
    }

    public boolean isInvalidPopulationId() {
	return INVALID_POPULATION_ID.equals(returnCode);
    }

    @Override
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_STORE_POPULATION;
    }

    public String getPopulationId() {
	return populationId;
    }

    public String getReturnCode() {
	return returnCode;
    }

    public Timestamp getTimestamp() {
	return timestamp;
    }
}
