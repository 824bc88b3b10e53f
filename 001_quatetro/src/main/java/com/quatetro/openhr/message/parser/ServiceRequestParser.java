package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR service requests.<br/>
 * The type and content of the message are given by the service request.
 * 
 * @see DressSqlStatementsRequestParser
 */
class ServiceRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		String service = string("service", 8);
		// Service names are padded to 8 characters, so they are trimmed before comparison.
		service = service.trim();
		if ("HABSQL".equals(service)) {
			DressSqlStatementsRequestParser parser = new DressSqlStatementsRequestParser();
			parser.parse(getReader(), getWriter(), getCallbackHandler());
		} else {
			// Only HABSQL is handled; other services raise an unchecked exception instead of
			// ParseException.
			throw new RuntimeException("Unsupported service <" + service + ">");
		}
	}

}
