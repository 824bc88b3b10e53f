package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to executed requests. The start and end times are 15 digits wide, beyond an
 * int, so they are kept as text.
 */
class ExecuteRequestResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("start", 15);
		string("end", 15);
		// Nine digits still fit an int (at most 999,999,999), unlike the 15-digit times.
		integer("elapsed", 9);
		varString("response", 8);
	}

}
