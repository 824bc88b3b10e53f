/*
 * Reads a trace request, which carries a single action character.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR trace requests.
 */
class TraceRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		character("action");
	}

}
