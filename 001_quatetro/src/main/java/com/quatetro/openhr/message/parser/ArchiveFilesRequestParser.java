package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses dispatcher requests that archive files (*ARCHIV): a volume, then each file's path and
 * encoded content.
 */
class ArchiveFilesRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("archiveVolume", 12);
		// The 2-digit count allows at most 99 files. Exactly that many file groups follow.
		int count = integer("fileCount", 2);
		open("files");
		for (int i = 0; i < count; i++) {
			open("file");
			varString("path", 3);
			varString("content", 8);
			close();
		}
		close();
	}

}
