package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to virtual session checks: each 64-character id is followed by a 1-digit state.
 */
class CheckVirtualSessionsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		int count = integer("virtualSessionCount", 4);
		open("virtualSessions");
		for (int i = 0; i < count; i++) {
			// Each session gets its own group, so each id stays paired with its 1-digit state.
			open("virtualSession");
			string("id", 64);
			integer("state", 1);
			close();
		}
		close();
	}

}
