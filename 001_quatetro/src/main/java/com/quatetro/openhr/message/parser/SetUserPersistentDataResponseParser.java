package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parser of responses to OpenHR messages that set user persistent data.
 */
class SetUserPersistentDataResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		// Each result entry is a fixed 8 + 254 + 2 = 264 characters.
		int count = integer("count", 5);
		if (count > 0) {
			open("persistentDataSet");
			for (int i = 0; i < count; i++) {
				open("persistentData");
				string("type", 8);
				string("name", 254);
				string("returnCode", 2);
				close();
			}
			close();
		}
	}

}
