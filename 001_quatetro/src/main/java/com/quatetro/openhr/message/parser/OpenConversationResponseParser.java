/*
 * Reads an open-conversation response as three fixed-width text fields, in order: the virtual
 * session id, the application id and the conversation number.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses open-conversation responses.
 */
class OpenConversationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("virtualSessionId", 64);
		string("applicationId", 13);
		string("conversationNumber", 4);
	}

}
