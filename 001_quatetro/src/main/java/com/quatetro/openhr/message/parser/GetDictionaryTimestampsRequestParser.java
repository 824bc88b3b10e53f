/*
 * Parses a get-dictionary-timestamps request, which holds a counted list of process names.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDictionaryTimestampsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		int processCount = integer("processCount", 4);
		if (processCount > 0) {
			open("processes");
			for (int i = 0; i < processCount; i++) {
				// Process names are read directly inside the group, without a per-entry open and
				// close.
				string("process", 5);
			}
			close();
		}

	}

}
