/*
 * Parses a get-data-sections request. It reads a language and then a counted list of sections.
 * Each section is named by its data structure and section name, followed by a filler of width 4.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDataSectionsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		character("language");

		int dataSectionCount = integer("dataSectionCount", 4);
		if (dataSectionCount > 0) {
			open("dataSections");
			for (int i = 0; i < dataSectionCount; i++) {
				open("dataSection");
				string("dataStructureName", 2);
				string("dataSectionName", 2);
				filler(4);
				close();
			}
			close();
		}
	}

}
