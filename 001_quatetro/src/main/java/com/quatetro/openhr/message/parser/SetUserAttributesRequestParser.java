package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that set user attributes.
 */
class SetUserAttributesRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// Fields are fixed width: a 64-character session id then a one-character language.
		string("virtualSessionId", 64);
		character("language");
	}

}
