/*
 * Reads an extract-population request in wire order: its attributes, then fixed-width fields for
 * the activity, data structure, viewer and population, then a row window and the where and
 * order-by clauses.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that extract the data of a population.
 */
class ExtractPopulationDataRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		string("activity", 8);
		string("dataStructure", 2);
		string("viewer", 8);
		bool("returnPopulationSize");
		character("populationType");
		string("populationId", 20);
		integer("firstRow", 5);
		integer("maxRows", 5);
		varString("whereClause", 3);
		varString("orderByClause", 2);
	}

}
