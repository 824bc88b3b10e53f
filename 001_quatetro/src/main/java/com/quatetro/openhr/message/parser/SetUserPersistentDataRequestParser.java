/*
 * Reads a request that sets user persistent data: the shared attributes, then a five-digit count
 * of entries. Each entry has a type, a name, an update type, optional name/value attributes and a
 * content field.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parser of OpenHR messages that set user persistent data.
 */
class SetUserPersistentDataRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		parseAttributes();
		int count = integer("count", 5);
		if (count > 0) {
			open("persistentDataSet");
			for (int i = 0; i < count; i++) {
				open("persistentData");
				string("type", 8);
				string("name", 254);
				string("updateType", 1);
				int attributesCount = integer("attributeCount", 5);
				// The attributes element is written only for a nonzero count; the content field is
				// read either way.
				if (attributesCount > 0) {
					open("attributes");
					for (int j = 0; j < attributesCount; j++) {
						open("attribute");
						string("name", 50);
						string("value", 254);
						close();
					}
					close();
				}
				varString("content", 8);
				close();
			}
			close();
		}
	}

}
