package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that select a population with a statement.
 */
class SelectPopulationRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// Unlike the select-and-store request, the population id is 20 characters and there is no
		// action, dossier type or label.
		parseAttributes();
		integer("firstDossier", 5);
		integer("maxDossiers", 5);
		integer("maxElapsed", 4);
		string("dataStructure", 2);
		string("populationId", 20);
		string("activity", 8);
		varString("statement", 4);
	}

}
