/*
 * Reads a population count request: the shared attributes first, then the data structure,
 * population id and activity, then a variable-length statement.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that count a population.
 */
class CountPopulationRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		string("dataStructure", 2);
		string("populationId", 20);
		string("activity", 8);
		varString("statement", 4);
	}

}
