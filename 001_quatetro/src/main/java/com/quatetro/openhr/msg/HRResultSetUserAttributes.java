/*
 * Decodes the reply to a set-user-attributes request: a two-character return code, followed by an
 * error message only when that code is 99.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultSetUserAttributes extends HRResult {

    private static final long serialVersionUID = 4934161592088825776L;

    public static final String RETURN_CODE_SUCCESS = "00";

    public static final String RETURN_CODE_ERROR = "99";

    private String returnCode;

    private String errorMessage;

    @Override
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_SET_USER_ATTRIBUTES;
    }

    @Override
    public String getDescription() {
	StringBuffer buffer = new StringBuffer(256).append(TString.addIndentLine(resume(), 0)).append(
		TString.addIndentLine("Return code = " + quoteValue(returnCode), 1));

	// Same test as RETURN_CODE_ERROR. On success errorMessage stays null and is not printed.
	if ("99".equals(returnCode)) {
	    buffer.append(TString.addIndentLine("Error message = " + quoteValue(errorMessage), 1));
	}

	return buffer.toString();
    }

    @Override
    protected void doRead(HRMessage message) throws IOException {
	checkCode(MessageDescription.R_SET_USER_ATTRIBUTES.getCode());

	returnCode = getString(2);

	// Any code other than 00 or 99 aborts with HRRuntimeException before anything else is read.
	if (!RETURN_CODE_ERROR.equals(returnCode) && !RETURN_CODE_SUCCESS.equals(returnCode)) {
	    throw new HRRuntimeException("Unexpected return code <" + returnCode + ">. Valid values are [" + RETURN_CODE_ERROR + "," + RETURN_CODE_SUCCESS + "]");
	}

	// Si c'est une erreur, on traite l'elément lié à ce code.
	if (RETURN_CODE_ERROR.equals(returnCode)) {
	    // Read only for the error code, so the error message is the last field of a failed reply.
	    errorMessage = getVariableString(3);
	}
    }

    public String getReturnCode() {
	return returnCode;
    }

    public String getErrorMessage() {
	return errorMessage;
    }
}
