/*
 * Parses a get-currencies request, whose only field is a one-character language.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetCurrenciesRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		character("language");

	}

}
