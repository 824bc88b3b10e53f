/*
 * Reads a system error message as one fixed sequence: error and order type characters, program
 * location codes, five 30-character error zones and a message.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR system error messages.
 */
class SystemErrorResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		character("errorType");
		character("orderType");
		string("program", 3);
		string("function", 2);
		string("subFunction", 2);
		string("errorZone1", 30);
		string("errorZone2", 30);
		string("errorZone3", 30);
		string("errorZone4", 30);
		string("errorZone5", 30);
		varString("message", 3);
	}

}
