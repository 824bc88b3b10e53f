package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that count a population.
 */
class CountPopulationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// An 8-digit count allows up to 99,999,999 dossiers.
		integer("dossierCount", 8);
	}

}
