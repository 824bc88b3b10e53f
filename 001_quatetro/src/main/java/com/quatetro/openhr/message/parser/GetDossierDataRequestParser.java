/*
 * Parses a get-dossier-data request. It reads attributes, an optional pending-dossier list, the
 * data structure, the dossiers to read and the read options for each section. The data structure
 * name is stored in the shared Context, where the response parser later requires it. When dossiers
 * are given by key items, each key is read with the item layouts of section 00 from the
 * dictionary. That path therefore needs a dictionary that defines the data structure and its
 * section 00.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;

import java.io.IOException;

class GetDossierDataRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		parseAttributes();

		char dataType = character("dataType");

		// Only data types M, R, S and T carry a pending-dossier list. For any other type the next
		// field read is the data structure.
		if (dataType == 'M' || dataType == 'R' || dataType == 'S' || dataType == 'T') {

			int pendingDossierCount = integer("pendingDossierCount", 4);
			if (pendingDossierCount > 0) {
				open("pendingDossiers");
				for (int i = 0; i < pendingDossierCount; i++) {
					string("pendingDossier", 9);
				}
				close();
			}
		}

		String dataStructure = string("dataStructure", 2);
		// GetDossierDataResponseParser reads this attribute and throws if it is missing, so the
		// request must be parsed before its response.
		Context.getContext().setAttribute("dataStructure", dataStructure);

		// I: dossiers given by their key items, N: dossiers given by 9-character ids
		String dossierKeyType = string("dossierKeyType", 1);
		int dossierCount = 0;
		// For key type I, each dossier is a sequence of key item values. Their types, sizes and
		// decimals come from section 00's key items. If the dictionary, the structure or the
		// section is missing, the parse stops with ParseException.
		if ("I".equals(dossierKeyType)) {
			dossierCount = integer("dossierCount", 4);
			IHRDictionary dictionary = getDictionary();
			if (dictionary == null) {
				throw new ParseException("Unable to retrieve dictionary");
			}
			IHRDataStructure dataStructureMetaData = dictionary.getDataStructureByName(dataStructure);
			if (dataStructureMetaData == null) {
				throw new ParseException("Unable to retrieve definition of data structure <" + dataStructure + ">");
			}
			IHRDataSection dataSectionMetaData = dataStructureMetaData.getDataSectionByName("00");
			if (dataSectionMetaData == null) {
				throw new ParseException("Unable to retrieve definition of data section <" + dataStructure + "00>");
			}
			// Both dossier groups are opened and closed even when the dossier count is zero.
			open("dossiers");
			for (int i = 0; i < dossierCount; i++) {
				open("dossier");
				for (IHRItem keyItem : dataSectionMetaData.getKeyItems()) {
					item("item", keyItem.getType(), keyItem.getSize(), keyItem.getDecimal());
				}
				close();
			}
			close();
		} else if ("N".equals(dossierKeyType)) {
			dossierCount = integer("dossierCount", 4);
			open("dossiers");
			for (int i = 0; i < dossierCount; i++) {
				string("dossier", 9);
			}
			close();
		} else {
			// Any other key type stops the parse, because the dossier layout cannot be known.
			throw new ParseException("Unsupported key type <" + dossierKeyType + ">");
		}

		int dataSectionCount = integer("dataSectionCount", 2);
		if (dataSectionCount > 0) {
			open("dataSections");
			for (int i = 0; i < dataSectionCount; i++) {
				open("dataSection");
				string("name", 2);
				string("procedureGroup", 2);
				string("procedureCode", 6);
				int externalCount;
				// The external count is read with width 3 when isExtendedExternal accepts the
				// executable, otherwise with width 2. The response parser applies the same test to
				// choose the width of its externalItems field.
				if (isExtendedExternal(getExecutable())) {
					externalCount = integer("externalCount", 3);
				} else {
					externalCount = integer("externalCount", 2);
				}
				if (externalCount > 0) {
					open("externals");
					for (int j = 0; j < externalCount; j++) {
						open("external");
						string("sourceItem", 6);
						string("targetDataStructure", 2);
						string("targetDataSection", 2);
						string("targetItem", 6);
						integer("offset", 4);
						integer("length", 4);
						character("format");
						close();
					}
					close();
				}
				// The SQL filter is variable length, so the fixed fields after it start wherever
				// it ends.
				varString("sqlFilter", 3);
				character("displayType");
				character("getTechnicalItemsOrArchive");
				character("requestType");
				integer("maxRecordCount", 5);
				integer("from", 5);

				// Each blob entry names an item, skips a filler of width 19, and ends with a
				// download flag.
				int blobCount = integer("blobCount", 2);
				if (blobCount > 0) {
					open("blobs");
					for (int j = 0; j < blobCount; j++) {
						open("blob");
						string("item", 6);
						filler(19);
						character("download");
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
