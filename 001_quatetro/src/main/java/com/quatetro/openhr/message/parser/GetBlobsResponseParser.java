/*
 * Parses a get-blobs response, a counted list of blobs. Each blob repeats the request's locating
 * fields and URL, followed by its variable-length data.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetBlobsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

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
				varString("data", 8);
				close();
			}
			close();
		}

	}

}
