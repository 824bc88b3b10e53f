package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that store a list of dossier numbers.
 */
class StorePopulationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		String returnCode = string("returnCode", 2);
		// Codes 01 and 02 carry a 19-character population id; other codes carry nothing.
		if ("00".equals(returnCode)) {
			timestamp("timestamp");
		} else if ("01".equals(returnCode)
			|| "02".equals(returnCode)) {
			string("populationId", 19);
		}
	}

}
