/*
 * Parses a flush-events request, which carries only a variable-length statement.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class FlushEventsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		varString("statement", 4);

	}

}
