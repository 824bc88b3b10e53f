package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to event deletions: each event id is followed by a success flag.
 */
class DeleteEventResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		int count = integer("eventCount", 3);
		open("events");
		for (int i = 0; i < count; i++) {
			// Each event gets its own group, pairing its id with its success flag.
			open("event");
			integer("eventId", 9);
			bool("success");
			close();
		}
		close();
	}

}
