/*
 * Parses a get-data-structures response. It reads a read timestamp, then for each data structure
 * its name, label, update timestamp and type. The rule-system item, the dossier-type item and the
 * rule-system data structure follow.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDataStructuresResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		timestamp("readTimestamp");

		int dataStructureCount = integer("dataStructureCount", 4);
		if (dataStructureCount > 0) {
			open("dataStructures");
			for (int i = 0; i < dataStructureCount; i++) {
				open("dataStructure");
				string("name", 2);
				string("label", 36);
				timestamp("lastUpdateTimestamp");
				character("type");
				string("ruleSystemItem", 6);
				string("dossierTypeItem", 6);
				string("ruleSystemDataStructure", 2);
				close();
			}
			close();
		}

	}

}
