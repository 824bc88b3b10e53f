package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * The response is the id given to the new event and a success flag.
 */
class CreateEventResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// The id is read before the flag, whatever the flag holds.
		integer("eventId", 9);
		bool("success");
	}

}
