package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * The response is the serialized service response or exception, base64-encoded.
 */
class CallRemoteServiceResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// A single field carries both a service response and an exception.
		varString("serviceResult", 8);
	}

}
