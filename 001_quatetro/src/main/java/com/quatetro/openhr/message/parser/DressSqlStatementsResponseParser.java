package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses the data of HABSQL service responses: a timestamp and the dressed statements. Called by
 * ServiceResponseParser once the service name is read.
 */
class DressSqlStatementsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		timestamp("timestamp");
		// Three digits wide, so at most 999 statements; a count of 0 still yields an empty
		// statements element.
		int count = integer("statementCount", 3);
		open("statements");
		for (int i = 0; i < count; i++) {
			varString("statement", 8);
		}
		close();
	}

}
