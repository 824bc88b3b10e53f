package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * The request is only its header, which names the conversation to close.
 */
class CloseConversationRequestParser extends RequestParser {

	/**
	 * The header already names the conversation, so the body is empty.
	 */
	@Override
	protected void performParse() throws IOException, ParseException {
		// Nothing follows the message code
	}

}
