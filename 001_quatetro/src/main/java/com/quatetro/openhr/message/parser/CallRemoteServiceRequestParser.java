package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses dispatcher requests that call a remote service (*CALLSRV). The request object is kept as
 * its base64-encoded serialized form.
 */
class CallRemoteServiceRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		varString("serviceName", 3);
		varString("procedureName", 3);
		// Fields are read in sequence, so this order must match the request layout.
		varString("serviceRequest", 8);
	}

}
