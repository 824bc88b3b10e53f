/*
 * Parses a get-compression-settings request, which has no body fields.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetCompressionSettingsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
	}

}
