package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses requests that check the state of virtual sessions: a count, then the 64-character ids.
 */
class CheckVirtualSessionsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// A 4-digit count allows up to 9999 ids; a count of zero gives an empty group.
		int count = integer("virtualSessionCount", 4);
		open("virtualSessions");
		for (int i = 0; i < count; i++) {
			string("virtualSessionId", 64);
		}
		close();
	}

}
