package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR service responses.<br/>
 * The type and content of the message are given by the service response.
 * 
 * @see DressSqlStatementsResponseParser
 */
class ServiceResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		String service = string("service", 8);
		// The 8-character service name is trimmed so padding does not break the match.
		service = service.trim();
		if ("HABSQL".equals(service)) {
			DressSqlStatementsResponseParser parser = new DressSqlStatementsResponseParser();
			parser.parse(getReader(), getWriter(), getCallbackHandler());
		} else {
			throw new RuntimeException("Unsupported service <" + service + ">");
		}
	}

}
