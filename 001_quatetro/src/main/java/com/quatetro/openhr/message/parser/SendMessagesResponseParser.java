package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that send messages to users.
 */
class SendMessagesResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// The response is only a one-character success flag.
		character("success");
	}

}
