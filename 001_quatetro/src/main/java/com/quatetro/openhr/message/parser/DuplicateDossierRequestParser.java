package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that duplicate a dossier.<br/>
 * The source and target keys follow the flag, but their items depend on a data structure that the
 * message doesn't carry, so they are flushed without being split into fields.
 */
class DuplicateDossierRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		bool("ignoreSeriousWarnings");
		// Everything after the flag, the source and target keys, is passed on as one unsplit
		// chunk.
		flush();
	}

}
