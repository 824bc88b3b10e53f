package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that delete a stored population.
 */
class DeletePopulationRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		// The id is 19 characters here, not the 20 read when counting a population.
		string("populationId", 19);
	}

}
