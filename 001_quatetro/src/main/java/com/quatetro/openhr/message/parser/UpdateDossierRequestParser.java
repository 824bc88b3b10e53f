package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;

import java.io.IOException;
import java.util.Iterator;

/**
 * Parses update-dossier requests. The values of each row are split into items when the dictionary
 * knows the data section; otherwise they are kept as one chunk, whose length the message gives.
 */
class UpdateDossierRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		parseAttributes();

		String dataStructure = string("dataStructure", 2);
		char updateMode = character("updateMode");
		bool("storeResult");
		bool("dictionaryControls");
		bool("bnaControls");
		bool("bnkControls");
		bool("bnk2Controls");
		filler(4);
		integer("reserved", 9);

		// Batch mass update (R) has no ignore-serious-warnings flag: its header is a 6-digit count
		// followed by every dossier number, and only the first dossier's sections follow.
		boolean batch = (updateMode == 'R');
		String dossierKeyType = null;
		int dossierCount;
		if (batch) {
			dossierCount = integer("dossierCount", 6);
			open("dossierNumbers");
			for (int i = 0; i < dossierCount; i++) {
				string("dossier", 9);
			}
			close();
		} else {
			bool("ignoreSeriousWarnings");
			// I: dossiers given by their key items, N: dossiers given by 9-character ids
			dossierKeyType = string("dossierKeyType", 1);
			dossierCount = integer("dossierCount", 4);
		}

		IHRDictionary dictionary = getDictionary();
		IHRDataStructure dataStructureMetaData = null;
		if (dictionary != null) {
			dataStructureMetaData = dictionary.getDataStructureByName(dataStructure);
		}
		// Key items have no length in the message, so without the structure's definition they
		// can't be read; fail rather than misalign every later field.
		if ("I".equals(dossierKeyType) && dataStructureMetaData == null) {
			throw new ParseException("Unable to retrieve definition of data structure <" + dataStructure + ">");
		}

		// The row count is 3 digits wide for processes with extended update messages, else 2.
		boolean extended = isExtendedUpdate(getExecutable());

		open("dossiers");
		for (int i = 0; i < dossierCount; i++) {
			open("dossier");
			if ("I".equals(dossierKeyType)) {
				open("keys");
				// Key items are read in the order getKeyItems returns them, which must match the
				// message order.
				for (IHRItem keyItem : dataStructureMetaData.getKeyItems()) {
					item(keyItem.getName(), keyItem.getType(), keyItem.getSize(), keyItem.getDecimal());
				}
				close();
			} else if (!batch) {
				string("id", 9);
			}

			// Two digits wide, so at most 99 data sections per dossier.
			int dataSectionCount = integer("dataSectionCount", 2);
			open("dataSections");
			for (int j = 0; j < dataSectionCount; j++) {
				open("dataSection");
				String dataSectionName = string("name", 2);
				timestamp("lastUpdateTimestamp");
				// An unknown section name leaves this null, and its rows fall back to one raw
				// chunk of values.
				IHRDataSection dataSectionMetaData = null;
				if (dataStructureMetaData != null) {
					dataSectionMetaData = dataStructureMetaData.getDataSectionByName(dataSectionName);
				}

				int rowCount = integer("rowCount", extended ? 3 : 2);
				open("rows");
				for (int k = 0; k < rowCount; k++) {
					parseRow(dataSectionMetaData);
				}
				close();
				close();
			}
			close();
			close();

			// Batch mode stops after one dossier, whatever dossierCount says; a count of 0 skips
			// the loop entirely.
			if (batch) {
				break;
			}
		}
		close();
	}

	/**
	 * Parses one row of a data section: its values and its blobs.
	 */
	private void parseRow(IHRDataSection dataSectionMetaData) throws IOException, ParseException {
		open("row");
		// Signed field: the last character also carries the sign, so it is kept as text.
		string("number", 6);
		// 1: delete, 3: insert, 5: modify
		character("action");
		varString("freeZone", 2);

		// Always read, but only the raw branch uses it; when items are split, their widths decide
		// how much is consumed.
		int valuesLength = integer("valuesLength", 4);
		if (dataSectionMetaData == null) {
			string("values", valuesLength);
		} else {
			open("values");
			// Computed and system items are not sent
			for (Iterator<IHRItem> it = dataSectionMetaData.getItemIterator(); it.hasNext();) {
				IHRItem item = it.next();
				if (!item.isComputed() && !item.isSystem()) {
					item(item);
				}
			}
			close();
		}

		int blobCount = integer("blobCount", 2);
		// With no blobs, no blobs element is produced at all, unlike rows and data sections.
		if (blobCount > 0) {
			open("blobs");
			for (int l = 0; l < blobCount; l++) {
				open("blob");
				string("item", 6);
				// 3: create, 5: update, 1: delete. A deletion carries only the item and
				// the action.
				String blobAction = string("action", 1);
				// Any action other than 3 or 5 is treated like a deletion: nothing more is read
				// for this blob.
				if ("3".equals(blobAction) || "5".equals(blobAction)) {
					string("storage", 2);
					string("theme", 8);
					timestamp("lastUpdateTimestamp");
					// Two separate 3-character fillers, so six characters lie between the
					// timestamp and the filename.
					filler(3);
					filler(3);
					varString("filenameOrURL", 8);
					varString("data", 8);
				}
				close();
			}
			close();
		}
		close();
	}

}
