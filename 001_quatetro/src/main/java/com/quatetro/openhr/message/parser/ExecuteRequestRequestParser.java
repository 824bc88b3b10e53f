package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses dispatcher requests that execute a request (*EXECRQ): only the payload.
 */
class ExecuteRequestRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// The whole message is this one payload; no attributes are read first.
		varString("payload", 8);
	}

}
