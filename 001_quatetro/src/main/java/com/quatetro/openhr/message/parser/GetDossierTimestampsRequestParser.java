/*
 * Parses a get-dossier-timestamps request. It reads attributes and a data structure name, then a
 * counted list of dossier ids and a counted list of data section names.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDossierTimestampsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		parseAttributes();

		string("dataStructure", 2);

		int dossierCount = integer("dossierCount", 4);
		// Both groups are opened and closed even when their count is zero.
		open("dossiers");
		for (int i = 0; i < dossierCount; i++) {
			string("dossier", 9);
		}
		close();

		int dataSectionCount = integer("dataSectionCount", 2);
		open("dataSections");
		for (int i = 0; i < dataSectionCount; i++) {
			string("dataSection", 2);
		}
		close();
	}

}
