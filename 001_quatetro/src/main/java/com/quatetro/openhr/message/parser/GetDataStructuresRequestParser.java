/*
 * Parses a get-data-structures request. It reads a language and then a counted list of data
 * structure names, each followed by a filler of width 6.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDataStructuresRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		character("language");

		int dataStructureCount = integer("dataStructureCount", 4);
		if (dataStructureCount > 0) {
			open("dataStructures");
			for (int i = 0; i < dataStructureCount; i++) {
				open("dataStructure");
				string("name", 2);
				filler(6);
				close();
			}
			close();
		}

	}

}
