/*
 * Reads a store-population request: the shared attributes and population settings, then a
 * six-digit count of 9-character dossier numbers, and finally a statement.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that store a list of dossier numbers.
 */
class StorePopulationRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		character("action");
		string("populationId", 19);
		string("dataStructure", 2);
		string("dossierType", 3);
		string("label", 36);
		int count = integer("dossierCount", 6);
		// The dossiers element is opened even when the count is zero, unlike the count-guarded
		// lists in the other parsers.
		open("dossiers");
		for (int i = 0; i < count; i++) {
			string("dossier", 9);
		}
		close();
		varString("statement", 4);
	}

}
