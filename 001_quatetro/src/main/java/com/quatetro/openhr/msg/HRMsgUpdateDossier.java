/*
 * Serializes an update-dossier request into the message stream. The header carries the data
 * structure name, the update mode and the control flags. Then, for each dossier, it writes the key
 * and the sections in dictionary order, with each section's rows sorted by action. Each row is
 * written as an action code, a free zone, length-prefixed values and a list of BLOB operations.
 * Dossier, Section and Row are nested serializable holders that callers fill through constructors
 * and add/set methods before doWrite runs; doWrite writes the header and hands off to
 * doWriteDossiers, which sorts sections and rows in place while it writes. Database-stored BLOB
 * contents are encoded to a temporary file, checked against a size property, then copied into the
 * message as text.
 */
package com.quatetro.openhr.msg;

import com.quatetro.blob.BlobUtils;
import com.quatetro.io.HRWriterHelper;
import com.quatetro.openhr.CompositePrimaryKey;
import com.quatetro.openhr.DataSectionComparatorByOrderNumber;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IntegerPrimaryKey;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.PrimaryKey;
import com.quatetro.openhr.UpdateMode;
import com.quatetro.openhr.blob.BlobUpdate;
import com.quatetro.openhr.blob.IHRBlob;
import com.quatetro.openhr.exception.ExcessiveBlobSizeException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.HRSystemProperty;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;
import com.quatetro.wutil.WFile;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

@AttributeEnabled
public class HRMsgUpdateDossier extends HRUserMessage {
	private static final long serialVersionUID = 504757248536513411L;

	/**
	 * Looked up in the dictionary before writing, checked against the process's main data
	 * structure, and also returned as the process code.
	 */
	private String dataStructureName;

	/**
	 * Written as one char in the header. BATCH_MASS_UPDATE changes the layout: it drops the
	 * ignore-serious-warnings flag, uses a six-wide key header, writes all keys up front and sends
	 * only the first dossier's sections.
	 */
	private UpdateMode updateMode;

	/**
	 * Written only when the update mode is not BATCH_MASS_UPDATE.
	 */
	private boolean ignoreSeriousWarnings;

	/**
	 * Dossiers in writing order. The list object is never replaced, only cleared and refilled, so
	 * a list obtained from getDossiers stays live.
	 */
	private List<Dossier> dossiers = new ArrayList<Dossier>(64);

	/**
	 * Writing compares this only with PrimaryKey.COMPOSITE; any other value makes the writer cast
	 * keys to IntegerPrimaryKey.
	 */
	private int primaryKeyType = 1;

	/**
	 * These five flags are written as booleans in the header in the order storeResult,
	 * dictionaryCtrls, BNACtrls, BNKCtrls, BNK2Ctrls, which differs from the field order here;
	 * getDescription does not show BNK2Ctrls.
	 */
	private boolean storeResult = false;

	private boolean dictionaryCtrls = true;

	private boolean BNACtrls = true;

	private boolean BNK2Ctrls = true;

	private boolean BNKCtrls = true;


	/**
	 * Row action codes checked by the Row constructors. On the wire, delete becomes '1', insert
	 * '3' and modify '5', while NOACTION makes writing throw.
	 */
	public static final short ROW_NOACTION  = 0x00;
	public static final short ROW_INSERT    = 0x01;
	public static final short ROW_DELETE    = 0x02;
	public static final short ROW_MODIFY    = 0x03;

	/**
	 * Builds a message for one row in one section of one integer-keyed dossier. The section
	 * timestamp is 0, so the writer sends the default timestamp; mode is NORMAL, serious warnings
	 * are ignored and the key type is 1.
	 */
	public HRMsgUpdateDossier(short action, int nudoss, int nulign, String dataStructureName, String dataSectionName, Object[] values) {
		Row[] rows = new Row[] {
			new Row(action, nulign, values)
		};

		List<HRMsgUpdateDossier.Dossier> dossiers = new ArrayList<HRMsgUpdateDossier.Dossier>(1);
		dossiers.add(new Dossier(new IntegerPrimaryKey(nudoss), new Section(dataSectionName, 0, rows)));

		setDataStructureName(dataStructureName);
		setUpdateMode(UpdateMode.NORMAL);
		setIgnoreSeriousWarnings(true);
		setDossiers(dossiers);
		setPrimaryKeyType(1);
	}

	/**
	 * Leaves the update mode null, and doWrite reads updateMode without a null check, so callers
	 * must set the mode, data structure name and dossiers before writing.
	 */
	public HRMsgUpdateDossier() {

	}

	@Override
	protected HRResult doCreateResult() {
		return new HRResultUpdateDossier();
	}

	/**
	 * Appends the dossier count to the parent summary, for example ", 3 dossier(s)" for three
	 * dossiers.
	 */
	public String resume() {
		return super.resume() + ", " + Integer.toString(dossiers.size()) + " dossier(s)";
	}

	/**
	 * The order of the add calls fixes field positions in the message, so reordering them or
	 * changing a width shifts every field after it.
	 */
	protected void doWrite() throws MessageException, IOException {
		int i = 0;
		addHeaderWithRole(MessageDescription.S_UPDATE_DOSSIER.getCode());

		String dataStructureName = getDataStructureName();
		HRProcess process = getProcess();
		// Writing stops with a MessageException when the process's main data structure is not the
		// one named here.
		if(!checkProcessMainDataStructure(process, dataStructureName)) {
			throw new MessageException(TString.format(
					"Error: process #%1 hasn't the main dataStructure %2", 
					process.getProcessName(), 
					dataStructureName
					)
					);
		}

		// A data structure missing from the dictionary is only logged with code 3025; writing
		// continues.
		IHRDataStructure dataStructure = getDictionary().getDataStructureByName(dataStructureName);
		if (dataStructure == null) {
			OPHRCLogger.main.error("3025", new Object[] { dataStructureName });
		}

		// Header layout: name in width 2, mode as one char, five flags, four blanks, then a zero
		// in a nine-digit field.
		addString(dataStructureName, 2);
		addChar(updateMode.getValue());
		addBoolean(storeResult);
		addBoolean(dictionaryCtrls);
		addBoolean(BNACtrls);
		addBoolean(BNKCtrls);
		addBoolean(BNK2Ctrls);
		addWhitespace(4);
		addUInt(0, 9);

		// Because batch mode omits this flag, every later field sits one position earlier in batch
		// messages than in other modes.
		if (!UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
			addBoolean(ignoreSeriousWarnings);
		}

		// Picks the key header: six-wide for batch mode, the composite-key header when keys are
		// composite, otherwise the default integer header.
		final int dossierCount = getDossierCount();
		if (UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
			addNudossHeader(dossierCount, 6);
		} else if (getPrimaryKeyType() == PrimaryKey.COMPOSITE) {
			setKeyHeader(dossierCount);
		} else {
			addNudossHeader(dossierCount);
		}

		// In batch mode every dossier's key is written here, and each key must be an
		// IntegerPrimaryKey or the cast throws ClassCastException, whatever primaryKeyType says.
		if (UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
			for (i = 0; i < dossierCount; i++) {
				IntegerPrimaryKey key = (IntegerPrimaryKey) getDossier(i).getPrimaryKey();
				addNudoss(key.getValue());
			}
		}

		doWriteDossiers();

	}

	/**
	 * Walks dossiers, sections and rows, writing counts before the items they count. Sections and
	 * rows are sorted in place first, so the caller's objects are reordered as a side effect.
	 */
	protected void doWriteDossiers() throws IOException {
		int i = 0, j = 0, k = 0;
		final IHRDataStructure dataStructure = getDictionary().getDataStructureByName(dataStructureName);
		IHRItem[] items = null;

		// The key items, in the order getKeyItems returns them, give the layout for each composite
		// key's values.
		if (getPrimaryKeyType() == PrimaryKey.COMPOSITE) {
			items = dataStructure.getKeyItems().toArray(new IHRItem[] {});
		}

		for (i = 0; i < getDossierCount(); i++) {
			Dossier d = getDossier(i);
			boolean deleted = false;

			// Outside batch mode each dossier's key comes directly before its sections; in batch
			// mode doWrite has already written all keys.
			if (!UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
				if (getPrimaryKeyType() == PrimaryKey.COMPOSITE) {
					CompositePrimaryKey key = (CompositePrimaryKey) d.getPrimaryKey();
					setKey(key.getValues(), items);
				} else {
					IntegerPrimaryKey key = (IntegerPrimaryKey) d.getPrimaryKey();
					addNudoss(key.getValue());
				}
			}

			// Sorting changes the dossier's own section list, so afterwards getSections returns
			// sections in dictionary order.
			d.sortSections(dataStructure);

			int sectionCount = d.getSectionCount();
			addUInt(sectionCount, 2);
			for (j = 0; j < sectionCount; j++) {
				Section s = d.getSection(j);

				String dataSectionName = s.getDataSectionName();
				IHRDataSection dataSection = null;
				if (dataStructure != null) {
					dataSection = dataStructure.getDataSectionByName(dataSectionName);
				}
				// A section name unknown to the data structure is logged with code 3024 and
				// writing continues.
				if (dataSection == null) {
					OPHRCLogger.main.error("3024", new Object[] { dataSectionName, dataStructure.getName() });
				}

				addString(dataSectionName, 2);

				// A timestamp of 0 means none and sends the fixed 19-char default timestamp; any
				// other value goes through addTSAsLong.
				if (s.timestamp == 0) {
					addString("0001-01-01-00.00.00", 19);
				} else {
					addTSAsLong(s.timestamp);
				}

				// The flag is set by a delete in section "00" and checked when each later section
				// of the same dossier starts, so any section written after such a delete makes the
				// message fail. Rows later in section "00" itself are not checked.
				if (deleted) {
					throw new MessageException("Can't perform an action on a deleted dossier");
				}

				// Puts deletes first, then modifies, then inserts; Collections.sort is stable, so
				// rows with equal actions keep their order.
				s.sortRows();

				// The row count takes three digits when the extended feature is present;
				// isExtendedUpdateMessage throws instead of returning false, so writing fails on a
				// process without that feature.
				int rowCount = s.getRowCount();
				if (isExtendedUpdateMessage()) {
					addUInt(rowCount, 3);
				} else {
					addUInt(rowCount, 2);
				}
				for (k = 0; k < rowCount; k++) {
					Row r = s.getRow(k);
					addSInt(r.getNulign(), 6);

					switch (r.getAction()) {
					case ROW_NOACTION:
						throw new MessageException("The row has a NO_ACTION code");

					// Delete rows send code '1', the free zone (empty when null), the
					// length-prefixed values, then BLOB entries. CREATE entries are skipped
					// silently; every other entry must be a DELETE on database, archive or
					// external storage.
					case ROW_DELETE:
						if ("00".equals(dataSectionName)) {
							deleted = true;
						}

						addChar('1');

						if (r.getFreeZone() != null) {
							addVariableString(r.getFreeZone(), 2);
						} else {
							addVariableString("", 2);
						}

						addValuesWithLength(dataSection, r);

						List<BlobUpdate> blobUpdates = r.getBlobUpdates();
						if (blobUpdates != null) {
							// The BLOB count goes into a two-digit field, so more than 99 entries
							// are refused.
							if (blobUpdates.size() > 99) {
								throw new MessageException(
										"Too many BLOBs to process (> 99): " + blobUpdates.size()
										);
							}

							// Counted first because the count comes before the entries; for
							// example, one CREATE and two DELETE entries write a count of 2
							// followed by two entries.
							int nBlob = 0;
							for (Iterator<BlobUpdate> iter = blobUpdates.iterator(); iter.hasNext();) {
								BlobUpdate curBlobUpdate = iter.next();
								BlobUpdate.Action curAction = curBlobUpdate.getAction();
								if (!BlobUpdate.Action.CREATE.equals(curAction)) {
									nBlob++;
								}
							}

							addULong(nBlob, 2);

							for (Iterator<BlobUpdate> iter = blobUpdates.iterator(); iter.hasNext();)
							{
								BlobUpdate curBlobUpdate = iter.next();
								BlobUpdate.Action curAction = curBlobUpdate.getAction();
								IHRBlob curBlob = curBlobUpdate.getBlob();
								IHRBlob.Key curKey = curBlob.getKey();

								if (BlobUpdate.Action.CREATE.equals(curAction)) {
									continue;
								} else if (!BlobUpdate.Action.DELETE.equals(curAction)) {
									throw new MessageException("Found a " + curAction.getName() + " action on BLOB <" + curKey.serialize() + "> when processing a deletion on occurrence");
								} else if (!IHRBlob.Storage.DATABASE.equals(curBlob.getStorage())
										&& !IHRBlob.Storage.ARCHIVE_VOLUME.equals(curBlob.getStorage())
										&& !IHRBlob.Storage.EXTERNAL_VOLUME.equals(curBlob.getStorage()))
								{
									throw new MessageException("Found a BLOB whose storage property is <" + curBlob.getStorage() + ">. The " + getMessageDescription().getLabel() + " message can't delete that kind of BLOBs");
								}

								// A delete entry carries only the key item in width 6 and the
								// action value in one char.
								addString(curKey.getItem(), 6);
								addString(Short.toString(curAction.getValue()), 1);
							}
						} else {
							addULong(0, 2);
						}

						break;

					// Insert rows send code '3' and must carry at least as many values as the
					// section has writable items. For example, 5 writable items and 4 values throw
					// "Not enough data (4 instead of 5)". Every BLOB entry must be CREATE.
					case ROW_INSERT:
						addChar('3');

						if (r.getFreeZone() != null) {
							addVariableString(r.getFreeZone(), 2);
						} else {
							addVariableString("", 2);
						}

						if (dataSection.getWritableItemCount() > r.getValueCount()) {
							throw new MessageException(TString.format(
									"Not enough data (%1 instead of %2) when updating " +
									"data section '%3' from data structure '%4'", 
									TString.toString(r.getValueCount()), 
									TString.toString(dataSection.getWritableItemCount()), 
									dataSectionName, 
									dataStructureName
									)
									);
						}

						addValuesWithLength(dataSection, r);

						blobUpdates = r.getBlobUpdates();
						if (blobUpdates != null) {
							if (blobUpdates.size() > 99) {
								throw new MessageException("Too many BLOBs to process (> 99): " + blobUpdates.size());
							}

							addULong(blobUpdates.size(), 2);

							for (Iterator<BlobUpdate> iter = blobUpdates.iterator(); iter.hasNext();)
							{
								BlobUpdate curBlobUpdate = iter.next();
								BlobUpdate.Action curAction = curBlobUpdate.getAction();
								IHRBlob curBlob = curBlobUpdate.getBlob();
								IHRBlob.Key curKey = curBlob.getKey();

								if (!BlobUpdate.Action.CREATE.equals(curAction)) {
									throw new MessageException("Found a " + curAction.getName() + " action on BLOB <" + curKey.serialize() + "> when processing a creation on occurrence");
								}

								addString(curKey.getItem(), 6);
								addString(Short.toString(curAction.getValue()), 1);
								// Creation entries continue with storage value (width 2), theme
								// (width 8), timestamp or the default, three blanks and the fixed
								// "ZUU" field.
								addString(curBlob.getStorage().getValue(), 2);
								addString(curBlob.getTheme(), 8);

								if (curBlob.getLastUpdateTimestamp() == null) {
									addString("0001-01-01-00.00.00", 19);
								} else {
									addTS(curBlob.getLastUpdateTimestamp());
								}

								addWhitespace(3);
								addString("ZUU", 3);

								// Database BLOBs send the file name, the encoded length in eight
								// digits and the encoded content. Other storages send the URL and
								// a zero length with no content.
								if (IHRBlob.Storage.DATABASE.equals(curBlob.getStorage())) {
									addVariableString(curBlob.getFilename(), 8);

									File tempFile = WFile.createTempFile("update-dossier-blob-", ".dat", getUser().getBlobDirectory());
									// deleteOnExit still removes the file at JVM exit when an
									// exception skips the explicit delete further down.
									tempFile.deleteOnExit();
									FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
									BlobUtils.encodeContent(curBlob.getContent(), fileOutputStream);
									fileOutputStream.close();

									// The encoded file's length is checked against the system
									// property limit; the exception carries the file name so
									// callers can report which BLOB was too large.
									int blobSize = (int) tempFile.length();
									if(blobSize > HRSystemProperty.OPENHR_MAXIMUM_ENCODED_BLOB_SIZE.getIntValue()) {
										ExcessiveBlobSizeException exception = new ExcessiveBlobSizeException("The encoded BLOB <" + curBlob.getFilename() 
												+ "> with key <" + curKey.serialize() + "> is too long. The maximum encoded BLOB size is <" 
												+ HRSystemProperty.OPENHR_MAXIMUM_ENCODED_BLOB_SIZE.getValue() + "> chars");
										exception.setFileName(curBlob.getFilename());
										throw exception;
									}

									// The file length is written before the content because the
									// receiver reads the size first.
									addUInt((int) tempFile.length(), 8);

									FileInputStream fileInputStream = new FileInputStream(tempFile);
									BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
									InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
									int count = 0;
									char[] chars = new char[1024];
									// The loop reads until end of stream (-1); only positive
									// counts are appended.
									do {
										count = inputStreamReader.read(chars);
										if(count > 0) {
											addString(new String(chars, 0, count));
										}
									} while(count != -1);
									inputStreamReader.close();
									bufferedInputStream.close();
									fileInputStream.close();
									tempFile.delete();

								} else {
									addVariableString(curBlob.getURL(), 8);
									addUInt(0, 8);
								}
							}
						} else {
							addULong(0, 2);
						}

						break;

					// Modify rows send code '5'. An external-volume BLOB may be deleted (sent with
					// its URL) or updated (sent as database storage under its blob name); creating
					// it or any other action throws. Database BLOBs use their file name, and any
					// other storage throws.
					case ROW_MODIFY:
						addChar('5');

						if (r.getFreeZone() != null) {
							addVariableString(r.getFreeZone(), 2);
						} else {
							addVariableString("", 2);
						}

						addValuesWithLength(dataSection, r);

						blobUpdates = r.getBlobUpdates();
						if (blobUpdates != null) {
							if (blobUpdates.size() > 99) {
								throw new MessageException("Too many BLOBs to process (> 99): " + blobUpdates.size());
							}

							addULong(blobUpdates.size(), 2);

							for (Iterator<BlobUpdate> iter = blobUpdates.iterator(); iter.hasNext();)
							{
								BlobUpdate curBlobUpdate = iter.next();
								BlobUpdate.Action curAction = curBlobUpdate.getAction();
								IHRBlob curBlob = curBlobUpdate.getBlob();
								IHRBlob.Key curKey = curBlob.getKey();

								IHRBlob.Storage storage;

								String filenameOrURL;

								if (IHRBlob.Storage.EXTERNAL_VOLUME.equals(curBlob.getStorage()))
								{
									if (BlobUpdate.Action.DELETE.equals(curAction))
									{
										storage = IHRBlob.Storage.EXTERNAL_VOLUME;
										filenameOrURL = curBlob.getURL();
									} else if (BlobUpdate.Action.CREATE.equals(curAction))
									{
										throw new MessageException("Found a BLOB whose storage property is <" + curBlob.getStorage() + ">. The " + getMessageDescription().getLabel() + " message can't create that kind of BLOBs");
									} else if (BlobUpdate.Action.UPDATE.equals(curAction))
									{
										storage = IHRBlob.Storage.DATABASE;
										filenameOrURL = curBlob.getBlobName();
									} else
									{
										throw new MessageException("Found a BLOB whose storage property is <" + curBlob.getStorage() + ">. The " + getMessageDescription().getLabel() + " message can't update that kind of BLOBs");
									}
								} else if (IHRBlob.Storage.DATABASE.equals(curBlob.getStorage()))
								{
									storage = IHRBlob.Storage.DATABASE;
									filenameOrURL = curBlob.getFilename();
								} else
								{
									throw new MessageException("Found a BLOB whose storage property is <" + curBlob.getStorage() + ">. The " + getMessageDescription().getLabel() + " message can't update that kind of BLOBs");
								}

								addString(curKey.getItem(), 6);
								addString(Short.toString(curAction.getValue()), 1);

								// Only CREATE and UPDATE entries carry the storage header and
								// encoded content; a DELETE entry stops after the key item and
								// action.
								if (BlobUpdate.Action.CREATE.equals(curAction)
										|| BlobUpdate.Action.UPDATE.equals(curAction))
								{
									addString(storage.getValue(), 2);

									addString(curBlob.getTheme(), 8);

									if (curBlob.getLastUpdateTimestamp() == null) {
										addString("0001-01-01-00.00.00", 19);
									} else {
										addTS(curBlob.getLastUpdateTimestamp());
									}

									addWhitespace(3);

									addString("ZUU", 3);

									addVariableString(filenameOrURL, 8);

									// Same encode, size-check and copy sequence as for inserts,
									// using filenameOrURL as the name sent.
									File tempFile = WFile.createTempFile("update-dossier-blob-", ".dat", getUser().getBlobDirectory());
									tempFile.deleteOnExit();
									FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
									BlobUtils.encodeContent(curBlob.getContent(), fileOutputStream);
									fileOutputStream.close();

									int blobSize = (int) tempFile.length();
									if(blobSize > HRSystemProperty.OPENHR_MAXIMUM_ENCODED_BLOB_SIZE.getIntValue()) {
										ExcessiveBlobSizeException exception = new ExcessiveBlobSizeException("The encoded BLOB <" + curBlob.getFilename() 
												+ "> with key <" + curKey.serialize() + "> is too long. The maximum encoded BLOB size is <" 
												+ HRSystemProperty.OPENHR_MAXIMUM_ENCODED_BLOB_SIZE.getValue() + "> chars");
										exception.setFileName(curBlob.getFilename());
										throw exception;
									}

									addUInt((int) tempFile.length(), 8);

									FileInputStream fileInputStream = new FileInputStream(tempFile);
									BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
									InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
									int count = 0;
									char[] chars = new char[1024];
									do {
										count = inputStreamReader.read(chars);
										if(count > 0) {
											addString(new String(chars, 0, count));
										}
									} while(count != -1);
									inputStreamReader.close();
									bufferedInputStream.close();
									fileInputStream.close();
									tempFile.delete();
								}
							}
						} else {
							addULong(0, 2);
						}

						break;
					}
				}
			}

			// In batch mass update mode only the first dossier's sections are written
			if (UpdateMode.BATCH_MASS_UPDATE.equals(updateMode)) {
				break;
			}
		}
	}

	/**
	 * Returns true or throws: it fails with a MessageException when no process is found or when
	 * the extended read/update feature is not installed for the process executable.
	 */
	protected boolean isExtendedUpdateMessage() throws MessageException {
		HRProcess process = getProcess();
		if (process == null) {
			throw new MessageException("Unable to find a suitable process to process this message");
		}

		boolean isFeatureInstalled = getSession().isFeatureInstalled(process.getExecutable(),
				HRFeature.EXTENDED_READ_AND_UPDATE_MESSAGES
				);
		if (!isFeatureInstalled)
		{
			throw new MessageException(
					"Unable to test the message's capabilities since fix <"
							+ HRFeature.EXTENDED_READ_AND_UPDATE_MESSAGES.getName()
							+ "> is missing"
							);
		}

		return isFeatureInstalled;
	}

	/**
	 * Builds an indented text dump: summary at level 0, header at 1, dossiers at 2, sections at 3,
	 * rows at 4, free zone and BLOB count at 5, BLOB details at 6.
	 */
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(1024 * 2);

		buffer.append(TString.addIndentLine(resume(), 0));

		buffer.append(
				TString.addIndentLine(
						"Data structure name = " + quoteValue(getDataStructureName()) + 
						" / Update mode = " + quoteValue(updateMode.getName()) + 
						" / Store result ? " + storeResult + 
						" / Dictionary controls ? " + dictionaryCtrls + 
						" / BNA controls ? " + BNACtrls + 
						" / BNK controls ? " + BNKCtrls, 1
						)
				);

		for (int i = 0; i < getDossierCount(); i++) {
			Dossier dossier = getDossier(i);
			PrimaryKey primaryKey = dossier.getPrimaryKey();

			buffer.append(
					TString.addIndentLine(
							"Dossier #" + TString.toString(i + 1) + " (" + primaryKey.asString() + ")", 2
							)
					);

			for (int j = 0; j < dossier.getSectionCount(); j++) {
				Section section = dossier.getSection(j);

				// The structure and section names are joined without a separator, so structure
				// "AB" with section "10" shows as "AB10".
				buffer.append(
						TString.addIndentLine(
								"Data section: " + quoteValue(getDataStructureName() + section.getDataSectionName()), 3
								)
						);

				for (int k = 0; k < section.getRowCount(); k++) {
					Row row = section.getRow(k);

					buffer.append(
							TString.addIndentLine(
									"Row #" + TString.toString(k + 1) + ": " + row.getDescription(), 4
									)
							);

					if (row.freeZone != null) {
						buffer.append(TString.addIndentLine("Free Zone = " + row.freeZone, 5));
					}

					List<BlobUpdate> blobUpdates = row.getBlobUpdates();
					if (blobUpdates == null || blobUpdates.isEmpty()) {
						buffer.append(TString.addIndentLine("No BLOB", 5));
					} else {
						buffer.append(TString.addIndentLine(Integer.toString(blobUpdates.size()) + " BLOB(s)", 5));
						int count = 0;
						for (Iterator<BlobUpdate> iter = blobUpdates.iterator(); iter.hasNext();) {
							BlobUpdate curBlobUpdate = iter.next();
							IHRBlob curBlob = curBlobUpdate.getBlob();

							buffer.append(
									TString.addIndentLine(
											"BLOB #" + Integer.toString(count + 1) + ": " 
											+ "Update action = " + quoteValue(curBlobUpdate.getAction().getName()) + " / " 
											+ "Key = " + quoteValue(curBlob.getKey().serialize()) + " / "
											+ "Storage = " + quoteValue(curBlob.getStorage().getName()) + " / "
											+ "File/URL = " + quoteValue(curBlob.getStorage().equals(IHRBlob.Storage.DATABASE) ? curBlob.getFilename() : curBlob.getURL()) + " / "
											+ "Last update timestamp = " + quoteValue(curBlob.getLastUpdateTimestamp() == null ? "0001-01-01-00.00.00" : TFormatter.getIsoTimestampFormat().format(curBlob.getLastUpdateTimestamp())), 6
											)
									);
							count++;
						}
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * A key with its data sections. It stores a clone of the given key, not the caller's instance.
	 */
	public static class Dossier implements Serializable {
		private static final long serialVersionUID = -4435183296714902265L;

		private PrimaryKey primaryKey;

		private List<Section> sections;

		public Dossier(PrimaryKey primaryKey, List<Section> sections) {
			this(primaryKey);
			addSections(sections);
		}

		public Dossier(PrimaryKey primaryKey, Section section) {
			this(primaryKey);
			addSection(section);
		}

		/**
		 * Rejects a null key with IllegalArgumentException through Validate.
		 */
		public Dossier(PrimaryKey primaryKey) {
			this.sections = new ArrayList<Section>(8);
			Validate.isTrue(primaryKey != null, "The given primary key is null");

			this.primaryKey = (PrimaryKey) primaryKey.clone();
		}

		public void addSection(Section section) {
			Validate.isTrue(section != null, "The given section is null");
			sections.add(section);
		}

		/**
		 * Validate.allElementsOfType throws IllegalArgumentException when an element is not a
		 * Section, before anything is added.
		 */
		public void addSections(Collection<Section> sections) {
			Validate.isTrue(sections != null, "The given collection is null");
			Validate.allElementsOfType(sections, Section.class,
					"The given collection should contain only elements of type <" + Section.class.getName() + ">"
					);
			this.sections.addAll(sections);
		}

		/**
		 * Replaces the contents of the existing list rather than the list itself, after the same
		 * checks as addSections.
		 */
		public void setSections(Collection<Section> sections) {
			Validate.isTrue(sections != null, "The given collection is null");
			Validate.allElementsOfType(
					sections,
					Section.class,
					"The given collection should contain only elements of type <"
							+ Section.class.getName() + ">"
					);
			this.sections.clear();
			this.sections.addAll(sections);
		}

		public final PrimaryKey getPrimaryKey() {
			return primaryKey;
		}

		public final int getSectionCount() {
			return sections != null ? sections.size() : 0;
		}

		/**
		 * Returns a copy, so changes to the returned list do not reach the dossier; getSection
		 * still returns the stored objects.
		 */
		public List<Section> getSections() {
			if (sections != null) {
				return new ArrayList<Section>(sections);
			}
			return Collections.emptyList();
		}

		public final Section getSection(int index) {
			return sections.get(index);
		}

		/**
		 * Gives the integer key value, or throws IllegalStateException when the key is composite
		 * or null.
		 */
		public int getNudoss() {
			if (primaryKey != null) {
				if (primaryKey instanceof IntegerPrimaryKey) {
					return ((IntegerPrimaryKey) primaryKey).getValue();
				} else {
					throw new IllegalStateException("Invalid primary key type: "
							+ primaryKey.getClass()
							);
				}
			} else {
				throw new IllegalStateException("The dossier's primary key is null");
			}
		}

		/**
		 * Orders sections with DataSectionComparatorByOrderNumber built from the dictionary's data
		 * structure, changing the list in place.
		 */
		private final void sortSections(IHRDataStructure dataStructure) {
			if (sections != null) {
				Comparator<Section> comparator = new DataSectionComparatorByOrderNumber(dataStructure);
				Collections.sort(sections, comparator);
			}
		}
	}

	/**
	 * A named data section with an optional timestamp and its rows.
	 */
	public static class Section implements Serializable {
		private static final long serialVersionUID = -2336713402796484893L;

		private String dataSectionName;

		private long timestamp;

		private List<Row> rows = new ArrayList<Row>();

		/**
		 * The rows list wraps the given array through Arrays.asList, so it is fixed-size: addRow,
		 * addRows and setRows throw UnsupportedOperationException on such a section, and sorting
		 * also reorders the caller's array.
		 */
		public Section(String dataSectionName, long timestamp, Row[] rows) {	
			Validate.isTrue(!StringUtils.isBlank(dataSectionName), "The given data section name <" + dataSectionName + "> is blank");
			Validate.isTrue(rows != null, "The given array of rows is null");

			this.dataSectionName = dataSectionName;
			this.timestamp = timestamp;
			if (rows != null) {
				this.rows = Arrays.asList(rows);
			}
		}

		/**
		 * Starts with an empty growable row list and a timestamp of 0, which the writer sends as
		 * the default timestamp.
		 */
		public Section(String dataSectionName) {
			Validate.isTrue(!StringUtils.isBlank(dataSectionName), "The given data section name <" + dataSectionName + "> is blank");
			this.dataSectionName = dataSectionName;
		}

		public final String getDataSectionName() {
			return dataSectionName;
		}

		public final int getRowCount() {
			return rows != null ? rows.size() : 0;
		}

		public List<Row> getRows() {
			if (rows != null) {
				return new ArrayList<Row>(rows);
			}
			return Collections.emptyList();
		}

		public final long getTimestamp() {
			return timestamp;
		}

		public final Row getRow(int index) {
			return rows.get(index);
		}

		public void addRow(Row row) {
			Validate.isTrue(row != null, "The given row is null");
			this.rows.add(row);
		}

		public void addRows(Collection<Row> rows) {
			Validate.isTrue(rows != null, "The given collection is null");
			Validate.allElementsOfType(
					rows,
					Row.class,
					"The given collection should ony contain elements of type <" + Row.class.getName() + ">"
					);
			this.rows.addAll(rows);
		}

		public void setRows(Collection<Row> rows) {
			Validate.isTrue(rows != null, "The given collection is null");
			Validate.allElementsOfType(
					rows,
					Row.class,
					"The given collection should ony contain elements of type <" + Row.class.getName() + ">"
					);
			this.rows.clear();
			this.rows.addAll(rows);
		}

		/**
		 * Ranks delete before modify before insert; for example, insert against delete returns 1,
		 * so the insert sorts after. NOACTION compares equal to everything.
		 */
		private final int compare(Row row1, Row row2) {
			switch (row1.getAction()) {
			case ROW_INSERT:
				switch (row2.getAction()) {
				case ROW_DELETE:
					return 1;
				case ROW_MODIFY:
					return 1;
				default:
					return 0;
				}
			case ROW_DELETE:
				switch (row2.getAction()) {
				case ROW_INSERT:
					return -1;
				case ROW_MODIFY:
					return -1;
				default:
					return 0;
				}
			case ROW_MODIFY:
				switch (row2.getAction()) {
				case ROW_INSERT:
					return -1;
				case ROW_DELETE:
					return 1;
				default:
					return 0;
				}
			default:
				return 0;
			}
		}

		/**
		 * Sorts with a stable merge sort through the ranking in compare.
		 */
		private final void sortRows() {
			if (rows != null) {
				Collections.sort(rows, new Comparator<Row>() {
					public int compare(Row o1, Row o2) {
						return Section.this.compare(o1, o2);
					}

				});
			}
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

	}

	/**
	 * One occurrence change: action code, line number, values, free zone and BLOB updates.
	 */
	public static class Row implements Serializable {
		private static final long serialVersionUID = -6234280461873430222L;

		private short action;

		private int nulign;

		private Object[] values;

		private String freeZone;

		/**
		 * A set, so adding the same BlobUpdate twice keeps it once under its equals and hashCode;
		 * the written order follows HashSet iteration, not insertion.
		 */
		private Set<BlobUpdate> blobUpdates = new HashSet<BlobUpdate>();

		/**
		 * Keeps the given values array itself, so setValue and later changes to the caller's array
		 * both affect the row.
		 */
		public Row(short action, int nulign, Object[] values) {
			Validate.isTrue(
					action == ROW_DELETE || action == ROW_INSERT || action == ROW_MODIFY || action == ROW_NOACTION, 
					"The given action <" + action + "> isn't valid. Valid values are [" + ROW_NOACTION + "," + ROW_INSERT + "," + ROW_DELETE + "," + ROW_MODIFY + "]"
					);
			this.action = action;
			this.nulign = nulign;
			this.values = values;
		}

		/**
		 * Leaves values null, so getValueCount throws NullPointerException until setValues is
		 * called.
		 */
		public Row(short action) {
			Validate.isTrue(
					action == ROW_DELETE || action == ROW_INSERT || action == ROW_MODIFY  || action == ROW_NOACTION, 
					"The given action <" + action + "> isn't valid. Valid values are [" + ROW_NOACTION + "," + ROW_INSERT + "," + ROW_DELETE + "," + ROW_MODIFY + "]"
					);
			this.action = action;
		}

		public final short getAction() {
			return action;
		}

		public final int getNulign() {
			return nulign;
		}

		public final void setNulign(int number) {
			nulign = number;
		}

		public final int getValueCount() {
			return values.length;
		}

		public final Object getValue(int index) {
			return values[index];
		}


		public final Object[] getValues() {
			return values;
		}

		public final String getFreeZone() {
			return freeZone;
		}


		public final void setValue(int index, Object value) {
			values[index] = value;
		}

		public void setValues(Object[] values) {
			Validate.isTrue(values != null, "The given array is null");
			this.values = values;
		}

		public final void setFreeZone(String freeZone) {
			this.freeZone = freeZone;
		}

		/**
		 * Delete descriptions leave out the values; any code outside the four constants gives
		 * "<Unknown action code>".
		 */
		public String getDescription() {
			switch (action) {
			case ROW_NOACTION:
				return "NULIGN: " + Integer.toString(getNulign()) + ", NON MODIFIED, Values = " + TString.toString(values);
			case ROW_INSERT:
				return "NULIGN: " + Integer.toString(getNulign()) + ", CREATED, Values = " + TString.toString(values);
			case ROW_DELETE:
				return "NULIGN: " + Integer.toString(getNulign()) + ", DELETED";
			case ROW_MODIFY:
				return "NULIGN: " + Integer.toString(getNulign()) + ", UPDATED, Values = " + TString.toString(values);
			}
			return "<Unknown action code>";
		}

		public void addBlobUpdate(BlobUpdate blobUpdate) {
			if (blobUpdate != null) {
				blobUpdates.add(blobUpdate);
			}
		}

		public void addBlobUpdates(Collection<BlobUpdate> blobUpdates) {
			if (blobUpdates != null) {
				this.blobUpdates.addAll(blobUpdates);
			}
		}

		/**
		 * Returns a fresh list on each call and never null.
		 */
		public List<BlobUpdate> getBlobUpdates() {
			return new ArrayList<BlobUpdate>(blobUpdates);
		}

		public boolean hasBlobUpdates() {
			return (blobUpdates != null && !blobUpdates.isEmpty());
		}

		public void clearBlobUpdates() {
			blobUpdates.clear();
		}

	}

	public String getDataStructureName() {
		return dataStructureName;
	}

	public final List<Dossier> getDossiers() {
		return dossiers;
	}

	public final Dossier getDossier(int index) {
		return dossiers.get(index);
	}

	public final int getDossierCount() {
		return dossiers != null ? dossiers.size() : 0;
	}

	/**
	 * Skips null entries, which addDossiers or setDossiers can add since they don't filter
	 * elements.
	 */
	public List<PrimaryKey> getPrimaryKeys() {
		List<PrimaryKey> primaryKeys = new ArrayList<PrimaryKey>(dossiers.size());
		for (Iterator<Dossier> it = dossiers.iterator(); it.hasNext();) {
			Dossier dossier = it.next();
			if (dossier != null) {
				primaryKeys.add(dossier.getPrimaryKey());
			}
		}
		return primaryKeys;
	}

	/**
	 * The data structure name serves as the process code.
	 */
	public String getProcessCode() {
		return getDataStructureName();
	}

	public MessageDescription getMessageDescription() {
		return MessageDescription.S_UPDATE_DOSSIER;
	}

	public int getPrimaryKeyType() {
		return primaryKeyType;
	}

	/**
	 * Only PrimaryKey.INTEGER and PrimaryKey.COMPOSITE are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	public void setPrimaryKeyType(int type) {
		Validate.isTrue(
				type == PrimaryKey.COMPOSITE || type == PrimaryKey.INTEGER, 
				"The given primary key type <" + type + "> is invalid. Expected values are [" + PrimaryKey.INTEGER + "," + PrimaryKey.COMPOSITE + "]"
				);
		primaryKeyType = type;
	}

	public void setDataStructureName(String dataStructureName) {
		this.dataStructureName = dataStructureName;
	}

	public UpdateMode getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(UpdateMode updateMode) {
		this.updateMode = updateMode;
	}

	public boolean isIgnoreSeriousWarnings() {
		return ignoreSeriousWarnings;
	}

	public void setIgnoreSeriousWarnings(boolean ignoreSeriousWarnings) {
		this.ignoreSeriousWarnings = ignoreSeriousWarnings;
	}

	/**
	 * Ignores null and returns this, so calls can be chained.
	 */
	public HRMsgUpdateDossier addDossier(Dossier dossier) {
		if (dossier != null) {
			this.dossiers.add(dossier);
		}
		return this;
	}

	public HRMsgUpdateDossier addDossiers(Collection<Dossier> dossiers) {
		if (dossiers != null) {
			this.dossiers.addAll(dossiers);
		}
		return this;
	}

	/**
	 * Refills the same list; a null argument just empties it.
	 */
	public void setDossiers(Collection<Dossier> dossiers) {
		if (dossiers != null) {
			this.dossiers.clear();
			this.dossiers.addAll(dossiers);
		} else {
			this.dossiers.clear();
		}
	}

	public boolean isBNACtrls() {
		return BNACtrls;
	}

	public void setBNACtrls(boolean ctrls) {
		BNACtrls = ctrls;
	}

	public boolean isBNK2Ctrls() {
		return BNK2Ctrls;
	}

	public void setBNK2Ctrls(boolean ctrls) {
		BNK2Ctrls = ctrls;
	}

	public boolean isBNKCtrls() {
		return BNKCtrls;
	}

	public void setBNKCtrls(boolean ctrls) {
		BNKCtrls = ctrls;
	}

	public boolean isDictionaryCtrls() {
		return dictionaryCtrls;
	}

	public void setDictionaryCtrls(boolean dictionaryCtrls) {
		this.dictionaryCtrls = dictionaryCtrls;
	}

	public boolean isStoreResult() {
		return storeResult;
	}

	public void setStoreResult(boolean storeResult) {
		this.storeResult = storeResult;
	}

	/**
	 * Writes the values' length and then the values: addValues first runs against a
	 * CharArrayWriter, then the original writer is restored. For example, values taking 37 chars
	 * produce 37 in a four-digit field followed by those 37 chars.
	 */
	private void addValuesWithLength(IHRDataSection dataSection, Row row) throws IOException {

		// Values are buffered first so that their length can be written before them
		Writer initialWriter = writer;
		HRWriterHelper initialWriterHelper = writerHelper;
		CharArrayWriter bufferWriter = new CharArrayWriter();
		writer = bufferWriter;
		writerHelper = new HRWriterHelper(writer);

		addValues(dataSection, row.getValues());

		writer = initialWriter;
		writerHelper = initialWriterHelper;

		// The length is the buffered char count, known only after the values are rendered, which
		// is why they go through the buffer.
		addUInt(bufferWriter.size(), 4);
		bufferWriter.writeTo(writer);
	}

	/**
	 * Always true for this message type.
	 */
	@Override
	protected final boolean isAttributeEnabled() {
		return true;
	}

}
