/*
 * Parses a get-compression-settings response, which holds a single keyword field.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetCompressionSettingsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		string("keyword", 7);

	}

}
