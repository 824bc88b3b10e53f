/*
 * Reads a close-conversation response, which carries only a 2-character return code.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class CloseConversationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("returnCode", 2);
	}

}
