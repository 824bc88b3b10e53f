/*
 * Parses a get-dispatcher-state response holding one state field.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDispatcherStateResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		string("state", 5);

	}

}
