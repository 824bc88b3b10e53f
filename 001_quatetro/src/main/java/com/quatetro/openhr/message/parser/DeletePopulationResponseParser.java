package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that delete a stored population.
 */
class DeletePopulationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// Any code other than 01 ends the response after these 2 characters.
		String returnCode = string("returnCode", 2);
		// Code 01 (invalid population) carries the rejected 19-character population id.
		if ("01".equals(returnCode)) {
			string("populationId", 19);
		}
	}

}
