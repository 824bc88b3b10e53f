package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses the data of HABSQL service requests, which dress SQL statements. Called by
 * ServiceRequestParser once the attributes and the service name are read.
 */
class DressSqlStatementsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("roleTemplate", 20);
		string("roleParameter", 64);
		string("pgp", 9);
		character("language");
		string("activity", 8);
		// The count is read before the statements element opens; a count of 0 still yields an
		// empty statements element.
		int count = integer("statementCount", 3);
		open("statements");
		for (int i = 0; i < count; i++) {
			open("statement");
			string("dataStructure", 2);
			varString("statement", 8);
			close();
		}
		close();
	}

}
