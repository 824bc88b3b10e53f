/*
 * Parses a get-blobs request. It reads an executable name and then a counted list of blob
 * references. Each reference gives dossier, data structure, section, item, line number, storage
 * and a variable-length URL.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetBlobsRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		string("executable", 8);

		int blobCount = integer("blobCount", 2);
		if (blobCount > 0) {
			open("blobs");
			for (int i = 0; i < blobCount; i++) {
				open("blob");
				string("dossierId", 9);
				string("dataStructure", 2);
				string("dataSection", 2);
				string("item", 6);
				string("lineNumber", 6);
				string("storage", 2);
				varString("url", 8);
				close();
			}
			close();
		}
	}

}
