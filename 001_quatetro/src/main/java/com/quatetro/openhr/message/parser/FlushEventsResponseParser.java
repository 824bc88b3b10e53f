/*
 * Parses a flush-events response, which carries only the event count.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class FlushEventsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		integer("eventCount", 4);

	}

}
