/*
 * Parses a get-dispatcher-state request, which has no body fields.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDispatcherStateRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
	}

}
