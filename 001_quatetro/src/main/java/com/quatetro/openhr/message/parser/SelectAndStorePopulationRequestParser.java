/*
 * Reads a select-and-store population request as one fixed sequence of fields after the shared
 * attributes, in the order and widths the layout needs.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that select and store a population.
 */
class SelectAndStorePopulationRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		integer("firstDossier", 5);
		integer("maxDossiers", 5);
		integer("maxElapsed", 4);
		character("action");
		string("dataStructure", 2);
		// The population id is 19 characters here, while the plain select request reads 20.
		string("populationId", 19);
		string("activity", 8);
		string("dossierType", 3);
		string("label", 36);
		varString("statement", 4);
	}

}
