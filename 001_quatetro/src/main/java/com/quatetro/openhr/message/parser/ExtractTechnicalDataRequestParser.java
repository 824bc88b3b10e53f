/*
 * Parses an extract-technical-data request. It reads the common attributes, then the first row,
 * maximum rows and maximum seconds, and finally a variable-length statement.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ExtractTechnicalDataRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		parseAttributes();

		integer("firstRow", 5);

		integer("maxRows", 5);

		integer("maxSeconds", 4);

		varString("statement", 4);

	}

}
