/*
 * Parses a get-currencies response. It reads the language, then a counted list of currencies. Each
 * currency has a code, short and long labels, a decimal count and a pgp field.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetCurrenciesResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		character("language");

		int currencyCount = integer("currencyCount", 4);
		if (currencyCount > 0) {
			open("currencies");
			for (int i = 0; i < currencyCount; i++) {
				open("currency");
				string("code", 3);
				string("shortLabel", 18);
				string("longLabel", 45);
				integer("decimalCount", 1);
				string("pgp", 9);
				close();
			}
			close();
		}

	}

}
