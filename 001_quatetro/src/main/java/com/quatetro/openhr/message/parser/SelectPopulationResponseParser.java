package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses responses to OpenHR messages that select a population with a
 * statement.
 */
class SelectPopulationResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		character("moreDossiersAvailable");
		integer("elapsed", 4);
		// The dossiers element is opened even when the count is zero.
		int count = integer("dossierCount", 5);
		open("dossiers");
		for (int i = 0; i < count; i++) {
			string("dossier", 9);
		}
		close();
		// Notifications are optional and only parsed when an MC code follows.
		tryParseNotifications();
	}

}
