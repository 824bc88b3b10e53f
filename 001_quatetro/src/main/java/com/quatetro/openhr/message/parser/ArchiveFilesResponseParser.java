package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to file archiving: a return code, followed by a message when it is 99.
 */
class ArchiveFilesResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		String returnCode = string("returnCode", 2);
		// Any other return code ends the response after its 2 characters.
		if ("99".equals(returnCode)) {
			varString("errorMessage", 3);
		}
	}

}
