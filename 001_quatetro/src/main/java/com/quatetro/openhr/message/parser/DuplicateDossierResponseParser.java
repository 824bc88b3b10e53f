package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to dossier duplications: the new dossier number, then any user errors.
 */
class DuplicateDossierResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// Signed field: the last character also carries the sign, so it is kept as text.
		string("dossierNumber", 9);
		// User errors may or may not follow the number; the message can end right after it.
		tryParseErrors();
	}

}
