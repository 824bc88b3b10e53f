/*
 * Parses a get-dossier-data response. It reads a read timestamp, then each dossier's id, rule
 * system and state. Unless the state excludes them, the dossier's data sections follow, with
 * selected and extracted rows. The data structure comes from the Context attribute set while
 * parsing the request, and together with each section name it is used to look up the dictionary
 * section. That lookup and the self-service attribute decide whether timestamp fields are present.
 * The lookup also decides whether row items are parsed one by one or read as raw chunks. Errors
 * and notifications are attempted after all dossiers.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDictionary;

import java.io.IOException;

class GetDossierDataResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {

		String dataStructure = (String) Context.getContext().getAttribute("dataStructure");

		// Without the request's data structure no section can be looked up, so the parse stops
		// here.
		if (dataStructure == null) {
			throw new ParseException("Unable to retrieve data structure from context");
		}

		comment("Contextual data structure is " + dataStructure);

		timestamp("readTimestamp");

		int dossierCount = integer("dossierCount", 4);
		if (dossierCount > 0) {
			open("dossiers");
			for (int i = 0; i < dossierCount; i++) {
				open("dossier");
				string("id", 9);

				// Extract the RuleSystem
				string("ruleSystem", 3);

				// Extract the Dossier Status
				String state = string("state", 1);

				// Dossiers in state 2 or 3 carry no data sections
				if ("2".equals(state) || "3".equals(state)) {
					// This branch closes the dossier element right after the state. The other
					// branch closes it after its data sections.
					close();
				} else {

					int dataSectionCount = integer("dataSectionCount", 2);
					if (dataSectionCount > 0) {
						open("dataSections");
						for (int j = 0; j < dataSectionCount; j++) {
							open("dataSection");
							String dataSectionName = string("name", 2);
							// A missing dictionary is tolerated: the lookup is skipped and the
							// section is handled as unknown.
							IHRDictionary dictionary = getDictionary();
							IHRDataSection dictionaryDataSection = null;
							if (dictionary != null) {
								dictionaryDataSection = dictionary.getDataSectionByName(dataStructure,
										dataSectionName);
							}
							// For a known section, the last-update timestamp and total row count
							// are present only outside self-service mode, and only when the
							// section has technical items.
							if (dictionaryDataSection != null) {
								if (!"true".equals(Context.getContext().getAttribute("self-service"))
										&& dictionaryDataSection.hasTechnicalItems()) {
									timestamp("lastUpdateTimestamp");
									integer("totalRowCount", 6);
								}
							} else {
								// Unable to retrieve data section from dictionary:
								// the timestamp and total rows are read only if a valid timestamp is present
								if (!"true".equals(Context.getContext().getAttribute("self-service"))) {
									// For an unknown section, the presence of these fields is
									// detected by trying to read a timestamp. On ParseException or
									// IOException, reset() rewinds to the marked position, so
									// those characters are read again as the access level and
									// later fields. The total row count is read only after a
									// timestamp was read successfully.
									mark(19);
									boolean timestampValid;
									try {
										timestamp("lastUpdateTimestamp");
										timestampValid = true;
									} catch (ParseException e) {
										reset();
										timestampValid = false;
									} catch (IOException e) {
										reset();
										timestampValid = false;
									}
									if (timestampValid) {
										integer("totalRowCount", 6);
									}
								}
							}
							character("accessLevel");

							// Selected row numbers are read as strings of width 6, while extracted
							// row numbers below are read as integers of the same width.
							int selectedRowCount = integer("selectedRowCount", 5);
							if (selectedRowCount > 0) {
								open("selectedRows");
								for (int k = 0; k < selectedRowCount; k++) {
									string("number", 6);
								}
								close();
							}

							int extractedRowCount = integer("extractedRowCount", 5);
							if (extractedRowCount > 0) {
								open("extractedRows");
								for (int k = 0; k < extractedRowCount; k++) {
									open("extractedRow");
									integer("number", 6);
									character("action");
									timestamp("effectiveDate");
									// This repeats the section lookup above with the same
									// arguments, once for each extracted row.
									IHRDataSection extractedDataSection = null;
									if (dictionary != null) {
										extractedDataSection = dictionary.getDataSectionByName(dataStructure,
												dataSectionName);
									}
									if (extractedDataSection == null) {
										// Unable to retrieve data section from dictionary:
										// read the items as raw chunks
										varString("realItems", 4);
										varString("virtualItems", 4);
										// Only the width of the external items field depends on
										// the executable: 5 when isExtendedExternal accepts it,
										// otherwise 4. This mirrors the request's external count.
										if (isExtendedExternal(getExecutable())) {
											varString("externalItems", 5);
										} else {
											varString("externalItems", 4);
										}
									} else {
										// A width-4 field sits before the real items and another
										// before the virtual items. In the unknown case varString
										// reads these as part of each field; here they are
										// skipped, and the items are parsed with their dictionary
										// layouts.
										filler(4);
										open("realItems");
										// Writable items come first in the section's item index,
										// and virtual items follow. For example, with 5 writable
										// and 3 virtual items, real items are indices 0 to 4 and
										// virtual items are 5 to 7.
										for (int l = 0; l < extractedDataSection.getWritableItemCount(); l++) {
											item(extractedDataSection.getItem(l));
										}
										close();
										filler(4);
										open("virtualItems");
										int virtualItemCount = extractedDataSection.getVirtualItemCount();
										int writableItemCount = extractedDataSection.getWritableItemCount();
										for (int l = writableItemCount; l < virtualItemCount + writableItemCount; l++) {
											item(extractedDataSection.getItem(l));
										}
										close();
										if (isExtendedExternal(getExecutable())) {
											varString("externalItems", 5);
										} else {
											varString("externalItems", 4);
										}
									}

									// Attributes give each listed item of this row a protected
									// flag and a style.
									int attributeCount = integer("attributeCount", 3);
									if (attributeCount > 0) {
										open("attributes");
										for (int l = 0; l < attributeCount; l++) {
											open("attribute");
											string("item", 6);
											character("protected");
											string("style", 2);
											close();
										}
										close();
									}

									// Process Attached Data
									int blobCount = integer("blobCount", 2);
									if (blobCount > 0) {
										open("blobs");
										for (int l = 0; l < blobCount; l++) {
											open("blob");
											string("item", 6);
											boolean descriptionAvailable = bool("descriptionAvailable");
											// A blob without a description ends after its item
											// name and flag. Otherwise storage, theme, a
											// timestamp, a file name or URL, and the data follow.
											if (!descriptionAvailable) {
												close();
											} else {
												string("storage", 2);
												string("theme", 8);
												filler(3);
												filler(3);
												timestamp("lastUpdateTimestamp");
												varString("filenameOrURL", 8);
												varString("data", 8);
												close();
											}
										}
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
					close();
				}
			}
			close();
		}

		// Errors and notifications are tried after all dossiers, whatever each dossier's state.
		tryParseErrors();
		tryParseNotifications();
	}

}
