/*
 * Parses a get-data-sections response. It reads a read timestamp, then one descriptor per data
 * section: label, update timestamp, flags, order number, text item and buffer lengths. Each
 * descriptor ends with its own counted item list. The item loop is nested inside the section loop,
 * so a section's items must be fully read before the next section begins.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDataSectionsResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		timestamp("readTimestamp");

		int dataSectionCount = integer("dataSectionCount", 4);
		if (dataSectionCount > 0) {
			open("dataSections");
			for (int i = 0; i < dataSectionCount; i++) {
				open("dataSection");
				string("dataStructureName", 2);
				string("dataSectionName", 2);
				string("label", 36);
				timestamp("lastUpdateTimestamp");
				filler(24);
				string("segment", 2);
				character("type");
				character("historized");
				character("managedByLanguage");
				character("duplicateAllowed");
				character("procedureType");
				integer("orderNumber", 2);
				string("textItem", 6);
				integer("readBufferLength", 4);
				integer("updateBufferLength", 4);
				filler(3);

				// Item records have a fixed layout in which only the named fields are captured.
				// The fillers skip the unused spans so that later fields stay aligned.
				int itemCount = integer("itemCount", 3);
				if (itemCount > 0) {
					open("items");
					for (int j = 0; j < itemCount; j++) {
						open("item");
						string("name", 6);
						filler(18);
						string("label", 36);
						filler(56);
						string("format", 1);
						integer("size", 4);
						integer("decimalCount", 1);
						character("type");
						character("role");
						character("nullValueAllowed");
						character("key");
						integer("physicalPosition", 4);
						filler(5);
						character("redefined");
						integer("level", 1);
						filler(10);
						character("required");
						filler(7);
						filler(8);
						filler(8);
						filler(4);
						string("directory", 3);
						filler(7);
						filler(37);
						filler(26);
						filler(20);
						// Each item ends with a variable-length field, so item records are not all
						// the same size.
						varString("filler", 4);
						close();
					}
					close();
				}
				close();
			}
			close();
		}

	}

}
