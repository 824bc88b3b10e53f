package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * The response is only its code.
 */
class CloseInstanceResponseParser extends ResponseParser {

	/**
	 * Overridden with an empty body because the response has no payload.
	 */
	@Override
	protected void performParse() throws IOException, ParseException {
		// Nothing follows the message code
	}

}
