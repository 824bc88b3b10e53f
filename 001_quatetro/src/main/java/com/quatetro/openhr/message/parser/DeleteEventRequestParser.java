package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses requests that delete events: a 3-digit count, then the 9-digit event ids.
 */
class DeleteEventRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// A 3-digit count allows at most 999 event ids per request.
		int count = integer("eventCount", 3);
		open("events");
		for (int i = 0; i < count; i++) {
			integer("eventId", 9);
		}
		close();
	}

}
