package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;

import java.io.IOException;

/**
 * Parses update-dossier responses. The values of an inserted or modified row are split into items
 * when the dictionary knows the data section; otherwise they are kept as one chunk, whose length
 * the message gives. User errors and notifications may follow the dossiers.
 */
class UpdateDossierResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		timestamp("timestamp");
		String dataStructure = string("dataStructure", 2);

		IHRDictionary dictionary = getDictionary();
		IHRDataStructure dataStructureMetaData = null;
		if (dictionary != null) {
			dataStructureMetaData = dictionary.getDataStructureByName(dataStructure);
		}

		int dossierCount = integer("dossierCount", 4);
		// A zero count produces no dossiers element, unlike the request parser.
		if (dossierCount > 0) {
			open("dossiers");
			for (int i = 0; i < dossierCount; i++) {
				open("dossier");
				// Signed fields: the last character also carries the sign, so they are kept as text.
				string("id", 9);
				string("newId", 9);
				string("companyCode", 3);

				int dataSectionCount = integer("dataSectionCount", 2);
				if (dataSectionCount > 0) {
					open("dataSections");
					for (int j = 0; j < dataSectionCount; j++) {
						parseDataSection(dataStructureMetaData);
					}
					close();
				}
				close();
			}
			close();
		}

		tryParseErrors();
		tryParseNotifications();
	}

	/**
	 * Parses one data section of a dossier: its rows, their values and their blobs.
	 */
	private void parseDataSection(IHRDataStructure dataStructureMetaData) throws IOException, ParseException {
		open("dataSection");
		String dataSectionName = string("name", 2);
		IHRDataSection dataSectionMetaData = null;
		if (dataStructureMetaData != null) {
			dataSectionMetaData = dataStructureMetaData.getDataSectionByName(dataSectionName);
		}

		// "**" means the count does not fit in two digits and follows on four
		int rowCount;
		String value = string("rowCount1", 2);
		// With "**" then "0150", rowCount is 150; with "07", it is 7.
		if ("**".equals(value)) {
			rowCount = integer("rowCount2", 4);
		} else {
			// Any other non-numeric pair, such as blanks, makes parseInt throw
			// NumberFormatException rather than ParseException.
			rowCount = Integer.parseInt(value);
		}

		if (rowCount > 0) {
			open("rows");
			for (int k = 0; k < rowCount; k++) {
				open("row");
				// 1: delete, 2: ignored implicit delete, 3: insert, 4: key modify,
				// 5: modify
				char action = character("action");
				varString("freeZone", 2);
				string("number", 6);
				string("newNumber", 6);
				timestamp("effectiveDate");

				int valuesLength = integer("valuesLength", 4);
				// Deletions carry values that are not read
				if (dataSectionMetaData != null
					&& (action == '3' || action == '4' || action == '5')) {
					open("values");
					// Reads items 0 to getWritableItemCount() - 1 by index, so the writable items
					// must come first in the section; the request parser instead skips computed
					// and system items.
					for (int l = 0; l < dataSectionMetaData.getWritableItemCount(); l++) {
						item(dataSectionMetaData.getItem(l));
					}
					close();
				} else {
					// Actions 1 and 2, and any section the dictionary doesn't know, keep the
					// values as one chunk of valuesLength characters.
					string("values", valuesLength);
				}

				int blobCount = integer("blobCount", 2);
				if (blobCount > 0) {
					open("blobs");
					for (int l = 0; l < blobCount; l++) {
						open("blob");
						string("item", 6);
						bool("updateSucceeded");
						close();
					}
					close();
				}
				close();
			}
			close();
		}
		close();
	}

}
