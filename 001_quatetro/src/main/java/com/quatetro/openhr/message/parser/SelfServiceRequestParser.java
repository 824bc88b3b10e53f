package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses self-service OpenHR requests.<br/>
 * The content is flushed without being split into fields.
 */
class SelfServiceRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// The whole remaining content is written out as a single unit.
		flush();
	}

}
