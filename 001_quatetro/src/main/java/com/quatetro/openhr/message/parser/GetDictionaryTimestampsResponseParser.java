/*
 * Parses a get-dictionary-timestamps response made of four counted lists in a fixed order: data
 * structures, data sections, dossier types and links. Each entry gives its key names and a
 * last-update timestamp. A filler of width 2 comes before every list, and a filler of width 10
 * follows each of the first three lists. Removing any of these skips would misalign every count
 * that follows.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDictionaryTimestampsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		filler(2);

		int dataStructureCount = integer("dataStructureCount", 4);
		if (dataStructureCount > 0) {
			open("dataStructures");
			for (int i = 0; i < dataStructureCount; i++) {
				open("dataStructure");
				string("name", 2);
				filler(6);
				timestamp("lastUpdateTimestamp");
				close();
			}
			close();
		}

		filler(10);

		filler(2);

		int dataSectionCount = integer("dataSectionCount", 4);
		if (dataSectionCount > 0) {
			open("dataSections");
			for (int i = 0; i < dataSectionCount; i++) {
				open("dataSection");
				string("dataStructureName", 2);
				string("dataSectionName", 2);
				filler(4);
				timestamp("lastUpdateTimestamp");
				close();
			}
			close();
		}

		filler(10);

		filler(2);

		int dossierTypeCount = integer("dossierTypeCount", 4);
		if (dossierTypeCount > 0) {
			open("dossierTypes");
			for (int i = 0; i < dossierTypeCount; i++) {
				open("dossierType");
				string("dataStructureName", 2);
				string("dossierTypeName", 3);
				// Every key block before a timestamp spans 8 units. Data structures use 2+6, data
				// sections and links use 2+2+4, and dossier types use 2+3+3, because their longer
				// name shortens the filler to 3.
				filler(3);
				timestamp("lastUpdateTimestamp");
				close();
			}
			close();
		}

		filler(10);

		filler(2);

		int linkCount = integer("linkCount", 4);
		if (linkCount > 0) {
			open("links");
			for (int i = 0; i < linkCount; i++) {
				open("link");
				string("dataStructureName", 2);
				string("linkName", 2);
				filler(4);
				timestamp("lastUpdateTimestamp");
				close();
			}
			close();
		}

	}

}
