package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that set user attributes.
 */
class SetUserAttributesResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		String returnCode = string("returnCode", 2);
		// An error message follows only for return code 99.
		if ("99".equals(returnCode)) {
			varString("errorMessage", 3);
		}
	}

}
