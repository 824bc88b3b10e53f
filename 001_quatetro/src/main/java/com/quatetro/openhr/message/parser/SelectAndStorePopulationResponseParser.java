package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that select and store a population.
 */
class SelectAndStorePopulationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// Other return codes carry no further data.
		String returnCode = string("returnCode", 2);
		if ("00".equals(returnCode)) {
			timestamp("timestamp");
			integer("dossierCount", 5);
		} else if ("01".equals(returnCode)
			|| "02".equals(returnCode)) {
			// Codes 01 and 02 carry the 19-character population id.
			string("populationId", 19);
		}
	}
}
