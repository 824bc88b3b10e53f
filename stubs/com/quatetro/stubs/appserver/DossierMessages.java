/*
 * Stand-in application server (stubs/), not project code: its answers to the dossier messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.io.CoderBase64InputStream;
import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.msg.MessageDescription;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Dossiers: selecting them by SQL ("1P") or by key ("26"), reading their sections ("2X"),
 * committing changes to them ("3X") and duplicating one ("4A"), on the dossier tables of the data
 * set (a table per section, see DataDictionary). A change that breaks a rule of the dictionary (a required item left empty, a key already
 * taken, an occurrence that doesn't exist, a section the process can't write) is not applied:
 * the reply carries the user errors ("97") instead.
 */
final class DossierMessages {

	/** The timestamp written for "no date" (the client writes it for null timestamps too). */
	private static final String NO_TIMESTAMP = "0001-01-01-00.00.00";

	/** Row actions of the update messages (HRMsgUpdateDossier writes, HRResultUpdateDossier reads). */
	private static final char DELETE = '1';

	private static final char INSERT = '3';

	private static final char MODIFY = '5';

	/** BLOB actions (BlobUpdate.Action values). */
	private static final char BLOB_DELETE = '1';

	private static final String DATABASE_STORAGE = "BL";

	/** Weight of a user error that refuses the change (HRResultUserError.Error.isError). */
	private static final int ERROR_WEIGHT = 5;

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_GET_DOSSIER_DATA.getCode(), this::read);
		handlers.put(MessageDescription.S_UPDATE_DOSSIER.getCode(), this::update);
		handlers.put(MessageDescription.S_DUPLICATE_DOSSIER.getCode(), this::duplicate);
		handlers.put(MessageDescription.S_SELECT_POPULATION.getCode(), this::select);
		handlers.put(MessageDescription.S_RESOLVE_NUDOSS.getCode(), this::resolve);
	}

	/** A section asked for by a read request. */
	private static final class SectionRequest {

		String name;

		Db.Row section;

		Db.Row attachment;

		List<DataDictionary.Item> items;

		String filter;

		char display;

		char requestType;

		int size;

		int from;

		List<String> blobs = new ArrayList<String>();
	}

	/** A user error of a refused change. */
	private static final class UserError {

		final int nudoss;

		final String section;

		final String item;

		final int nulign;

		final String code;

		final Object[] parameters;

		UserError(int nudoss, String section, String item, int nulign, String code, Object... parameters) {
			this.nudoss = nudoss;
			this.section = section;
			this.item = item;
			this.nulign = nulign;
			this.code = code;
			this.parameters = parameters;
		}
	}

	/** The process that handles a user message: the one whose transaction and executable its header names. */
	private static Db.Row process(Db db, Request in) throws SQLException, SystemError {
		Db.Row process = db.one("SELECT * FROM PROCESS WHERE TRANSACTION_CODE = ? AND EXECUTABLE = ?", in.transaction, in.executable);
		if (process == null) {
			throw new SystemError("UNKNOWN_PROCESS", in.transaction, in.executable);
		}
		return process;
	}

	/** How a process is attached to a section; null when it isn't. */
	private static Db.Row attachment(Db db, Db.Row process, String structure, String section) throws SQLException {
		return db.one("SELECT * FROM PROCESS_SECTION WHERE PROCESS = ? AND STRUCTURE = ? AND SECTION = ?", process.str("NAME"),
				structure, section);
	}

	/** Section 00 has one row per dossier and no NULIGN column: its occurrence is line 0. */
	private static String nulign(String section) {
		return "00".equals(section) ? "0" : "NULIGN";
	}

	/**
	 * Whether a section has several occurrences per dossier (HRDataSectionImpl.isMultiple): the
	 * others have one, line 0, which the client names -1 in its commits.
	 */
	private static boolean isMultiple(Db.Row section) {
		return section.chr("TYPE") == 'R' || section.chr("TYPE") == 'U' && section.bool("HISTORIZED");
	}

	/** The dossier of the key (values of the key items of section 00), or 0. */
	private static int nudoss(Db db, String structure, List<DataDictionary.Item> keys, Object[] values) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT NUDOSS FROM " + DataDictionary.table(structure, "00") + " WHERE 1 = 1");
		Object[] parameters = new Object[keys.size()];
		for (int i = 0; i < keys.size(); i++) {
			sql.append(" AND ").append(keys.get(i).name).append(" = ?");
			parameters[i] = keys.get(i).toColumn(values[i]);
		}
		Db.Row row = db.one(sql.toString(), parameters);
		return row == null ? 0 : row.num("NUDOSS");
	}

	private static Object[] readKey(HRReaderHelper in, List<DataDictionary.Item> keys) throws IOException {
		Object[] values = new Object[keys.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = keys.get(i).read(in);
		}
		return values;
	}

	/**
	 * The dossiers of a request, by number ('N': signed on 9) or by key ('I': the values of the
	 * key items); a key that matches no dossier gives 0.
	 */
	private static List<Integer> readDossiers(HRReaderHelper in, Db db, String structure, char type, int count) throws Exception {
		List<DataDictionary.Item> keys = type == 'I' ? DataDictionary.keyItems(db, structure) : null;
		List<Integer> nudosses = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			nudosses.add(type == 'I' ? nudoss(db, structure, keys, readKey(in, keys)) : in.readSignedInteger(9));
		}
		return nudosses;
	}

	// ---------------------------------------------------------------------------------------
	// Selection

	/**
	 * The dossiers that the client's SQL selection finds (its first column, without repeats), in
	 * the window asked for (first dossier counted from 1); a statement the database refuses gets
	 * a system error.
	 */
	private void select(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		int first = in.in.readUnsignedInteger(5) - 1;
		int max = in.in.readUnsignedInteger(5);
		in.in.readUnsignedInteger(4); // seconds: the data set answers at once
		String structure = in.in.readString(2);
		in.in.readString(20 + 8, false); // population and activity of the role: no restriction here
		String sql = in.in.readVariableString(4);
		DataDictionary.structure(db, structure);
		long start = System.currentTimeMillis();
		List<Integer> nudosses;
		try {
			nudosses = ClientSql.nudosses(db, sql);
		} catch (SQLException e) {
			throw new SystemError("SQL_ERROR", e.getErrorCode(), e.getMessage());
		}
		List<Integer> window = nudosses.subList(Math.min(first, nudosses.size()), Math.min(first + max, nudosses.size()));
		out.writeString(MessageDescription.R_SELECT_POPULATION.getCode());
		out.writeBoolean(first + max < nudosses.size());
		out.writeUnsignedInteger((int) Math.min(9999, (System.currentTimeMillis() - start) / 1000), 4);
		out.writeUnsignedInteger(window.size(), 5);
		for (int nudoss : window) {
			out.writeSignedInteger(nudoss, 9);
		}
	}

	/** The dossiers of the keys (values of the key items of section 00): those found, each with its key. */
	private void resolve(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		String structure = in.in.readString(2);
		DataDictionary.structure(db, structure);
		List<DataDictionary.Item> keys = DataDictionary.keyItems(db, structure);
		int count = in.in.readUnsignedInteger(4);
		Reply found = new Reply();
		int foundCount = 0;
		for (int i = 0; i < count; i++) {
			Object[] key = readKey(in.in, keys);
			int nudoss = nudoss(db, structure, keys, key);
			if (nudoss != 0) {
				Db.Row row = db.one("SELECT * FROM " + DataDictionary.table(structure, "00") + " WHERE NUDOSS = ?", nudoss);
				for (DataDictionary.Item item : keys) {
					item.write(found, row.get(item.name));
				}
				found.writeSignedInteger(nudoss, 9);
				foundCount++;
			}
		}
		out.writeString(MessageDescription.R_RESOLVE_NUDOSS.getCode());
		out.writeTimestamp(Db.now());
		out.writeUnsignedInteger(foundCount, 4);
		out.writeString(found.toString());
	}

	// ---------------------------------------------------------------------------------------
	// Read

	/**
	 * Reads the sections asked for of each dossier. A dossier that doesn't exist is answered as
	 * missing; a section unknown to the dictionary or not attached to the process is a system
	 * error. Pending, simulated and created data are the real data here (no pending store).
	 */
	private void read(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		char dataType = in.in.readChar();
		if ("MRST".indexOf(dataType) >= 0) {
			for (int i = in.in.readUnsignedInteger(4); i > 0; i--) {
				in.in.readSignedInteger(9);
			}
		}
		String structure = in.in.readString(2);
		Db.Row dataStructure = DataDictionary.structure(db, structure);
		Db.Row process = process(db, in);
		char type = in.in.readChar();
		List<Integer> nudosses = readDossiers(in.in, db, structure, type, in.in.readUnsignedInteger(4));
		List<SectionRequest> requests = new ArrayList<SectionRequest>();
		for (int i = in.in.readUnsignedInteger(2); i > 0; i--) {
			SectionRequest request = new SectionRequest();
			request.name = in.in.readString(2);
			request.section = db.one("SELECT * FROM DICT_SECTION WHERE STRUCTURE = ? AND NAME = ?", structure, request.name);
			request.attachment = attachment(db, process, structure, request.name);
			if (request.section == null || request.attachment == null || !request.attachment.bool("READ_ALLOWED")) {
				throw new SystemError("UNKNOWN_SECTION", structure, request.name, process.str("NAME"));
			}
			request.items = DataDictionary.items(db, structure, request.name);
			in.in.readString(2 + 6); // procedure group and procedure: no procedures here
			if (in.in.readUnsignedInteger(3) > 0) {
				throw new SystemError("EXTERNALS_NOT_SUPPORTED", structure + request.name);
			}
			request.filter = in.in.readVariableString(3);
			request.display = in.in.readChar();
			in.in.readChar(); // archive flag: no archived occurrences
			request.requestType = in.in.readChar();
			request.size = in.in.readUnsignedInteger(5);
			request.from = in.in.readUnsignedInteger(5) - 1;
			for (int j = in.in.readUnsignedInteger(2); j > 0; j--) {
				request.blobs.add(in.in.readString(6));
				in.in.readString(19 + 1, false);
			}
			requests.add(request);
		}
		out.writeString(MessageDescription.R_GET_DOSSIER_DATA.getCode());
		out.writeTimestamp(Db.now());
		out.writeUnsignedInteger(nudosses.size(), 4);
		for (int nudoss : nudosses) {
			Db.Row dossier = db.one("SELECT * FROM " + DataDictionary.table(structure, "00") + " WHERE NUDOSS = ?", nudoss);
			out.writeSignedInteger(nudoss, 9);
			if (dossier == null) {
				out.writeWhitespaces(3);
				out.writeUnsignedInteger(2, 1); // missing
				continue;
			}
			String ruleSystemItem = dataStructure.str("RULE_SYSTEM_ITEM");
			out.writeString(ruleSystemItem.isEmpty() ? null : Reply.fit(dossier.str(ruleSystemItem), 3), 3);
			out.writeUnsignedInteger(0, 1); // OK
			out.writeWhitespaces(2);
			Db.Row update = db.one("SELECT UPDATED FROM DOSSIER_UPDATE WHERE STRUCTURE = ? AND NUDOSS = ?", structure, nudoss);
			for (SectionRequest request : requests) {
				writeSection(out, db, structure, nudoss, update == null ? null : update.ts("UPDATED"), request);
			}
		}
	}

	/**
	 * The occurrences of a section of a dossier: the line numbers of the selection (types FIRST
	 * and LAST), then the window asked for, each occurrence with its real values, its virtual ones
	 * (the items' expressions) and the BLOBs asked for.
	 */
	private static void writeSection(Reply out, Db db, String structure, int nudoss, Timestamp updated, SectionRequest request)
			throws Exception {
		String table = DataDictionary.table(structure, request.name);
		char sectionType = request.section.chr("TYPE");
		StringBuilder sql = new StringBuilder("SELECT " + nulign(request.name) + " AS NULIGN__");
		for (DataDictionary.Item item : request.items) {
			sql.append(", ").append(item.isVirtual() ? "(" + item.expression + ")" : item.name).append(" AS ").append(item.name);
		}
		sql.append(" FROM ").append(table).append(" WHERE NUDOSS = ?");
		if (!request.filter.trim().isEmpty()) {
			sql.append(" AND (").append(ClientSql.toH2(request.filter)).append(')');
		}
		sql.append(" ORDER BY 1").append(request.display == 'D' ? " DESC" : "");
		List<Db.Row> rows = db.all(sql.toString(), nudoss);
		out.writeString(request.name, 2);
		if ("UR".indexOf(sectionType) >= 0) {
			if (updated == null) {
				out.writeString(NO_TIMESTAMP, 19);
			} else {
				out.writeTimestamp(updated);
			}
			out.writeUnsignedInteger(db.one("SELECT COUNT(*) AS N FROM " + table + " WHERE NUDOSS = ?", nudoss).num("N"), 6);
		}
		if ("PD".indexOf(sectionType) >= 0) {
			out.writeWhitespaces(1);
		} else {
			out.writeChar(request.attachment.bool("WRITE_ALLOWED") ? 'X' : 'R');
		}
		out.writeUnsignedInteger(rows.size(), 5);
		if ((request.display == 'P' || request.display == 'D') && !rows.isEmpty()) {
			for (Db.Row row : rows) {
				out.writeSignedInteger(row.num("NULIGN__"), 6);
			}
		}
		List<Db.Row> window = rows.subList(Math.min(request.from, rows.size()), Math.min(request.from + request.size, rows.size()));
		out.writeUnsignedInteger(window.size(), 5);
		for (Db.Row row : window) {
			int nulign = row.num("NULIGN__");
			out.writeSignedInteger(nulign, 6);
			out.writeChar('0'); // no pending action
			writeEffectiveDate(out, request.items, row);
			Reply real = new Reply();
			Reply virtual = new Reply();
			for (DataDictionary.Item item : request.items) {
				if (item.isVirtual() && request.requestType != 'E') {
					item.write(virtual, row.get(item.name));
				} else if (!item.isVirtual() && request.requestType == 'N') {
					item.write(real, row.get(item.name));
				}
			}
			out.writeUnsignedInteger(real.length(), 4);
			out.writeString(real.toString());
			out.writeUnsignedInteger(virtual.length(), 4);
			out.writeString(virtual.toString());
			out.writeUnsignedInteger(0, 5); // no externals
			out.writeUnsignedInteger(0, 3); // no field attributes
			out.writeUnsignedInteger(request.blobs.size(), 2);
			for (String item : request.blobs) {
				Db.Row blob = db.one("SELECT STORAGE, FILENAME, THEME, UPDATED FROM BLOB_CONTENT WHERE NUDOSS = ? AND STRUCTURE = ? "
						+ "AND SECTION = ? AND ITEM = ? AND NULIGN = ?", nudoss, structure, request.name, item, nulign);
				out.writeString(item, 6);
				out.writeBoolean(blob != null);
				if (blob != null) {
					out.writeString(blob.str("STORAGE"), 2);
					out.writeString(blob.str("THEME"), 8);
					out.writeWhitespaces(3 + 3);
					out.writeTimestamp(blob.ts("UPDATED"));
					out.writeVariableString(blob.str("FILENAME"), 8);
					out.writeUnsignedInteger(0, 8); // the content comes with HRMsgGetBlobs only
				}
			}
		}
	}

	/** The effective date of an occurrence: its start date (item of role D), else none. */
	private static void writeEffectiveDate(Reply out, List<DataDictionary.Item> items, Db.Row row) throws IOException {
		for (DataDictionary.Item item : items) {
			if (item.role == 'D' && row.get(item.name) != null) {
				out.writeTimestamp(new Timestamp(((java.util.Date) row.get(item.name)).getTime()));
				return;
			}
		}
		out.writeString(NO_TIMESTAMP, 19);
	}

	// ---------------------------------------------------------------------------------------
	// Update

	/** A row of a commit: its action on an occurrence and the values of the section's real items. */
	private static final class RowChange {

		String section;

		char action;

		String freeZone;

		int nulign;

		int newNulign;

		Object[] values;

		List<String[]> blobs = new ArrayList<String[]>();

		List<String> blobContents = new ArrayList<String>();
	}

	/** A dossier of a commit. */
	private static final class DossierChange {

		int nudoss;

		int newNudoss;

		List<RowChange> rows = new ArrayList<RowChange>();

		List<String> sections = new ArrayList<String>();

		List<Integer> rowCounts = new ArrayList<Integer>();
	}

	/**
	 * Applies the changes of the dossiers in one transaction, checking the rules of the
	 * dictionary; a change that breaks one is rolled back and answered with the user errors. A
	 * simulation (or a pending change) is checked and answered, then rolled back.
	 */
	private void update(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		String structure = in.in.readString(2);
		Db.Row dataStructure = DataDictionary.structure(db, structure);
		Db.Row process = process(db, in);
		char mode = in.in.readChar();
		in.in.readString(5 + 4 + 9, false); // result storing, control flags, reserved
		boolean batch = mode == 'R';
		if (!batch) {
			in.in.readBoolean(); // ignore serious warnings: this server raises errors only
		}
		List<DossierChange> dossiers = new ArrayList<DossierChange>();
		List<Integer> batchDossiers = null;
		if (batch) {
			batchDossiers = readDossiers(in.in, db, structure, 'N', in.in.readUnsignedInteger(6));
		}
		char keyType = batch ? 'N' : in.in.readChar();
		int count = batch ? 1 : in.in.readUnsignedInteger(4);
		for (int i = 0; i < count; i++) {
			DossierChange dossier = new DossierChange();
			if (!batch) {
				dossier.nudoss = readDossiers(in.in, db, structure, keyType, 1).get(0);
			}
			readSections(in.in, db, structure, dossier);
			dossiers.add(dossier);
		}
		if (batch) {
			DossierChange model = dossiers.remove(0);
			for (int nudoss : batchDossiers) {
				DossierChange dossier = new DossierChange();
				dossier.nudoss = nudoss;
				dossier.rows = model.rows;
				dossier.sections = model.sections;
				dossier.rowCounts = model.rowCounts;
				dossiers.add(dossier);
			}
		}

		List<UserError> errors = new ArrayList<UserError>();
		db.connection().setAutoCommit(false);
		Timestamp now = Db.now();
		for (DossierChange dossier : dossiers) {
			apply(db, process, structure, dossier, now, errors);
		}
		boolean keep = errors.isEmpty() && mode != 'S' && mode != 'Q';
		out.writeString(MessageDescription.R_UPDATE_DOSSIER.getCode());
		out.writeTimestamp(now);
		out.writeString(structure, 2);
		out.writeUnsignedInteger(errors.isEmpty() ? dossiers.size() : 0, 4);
		for (DossierChange dossier : errors.isEmpty() ? dossiers : Collections.<DossierChange>emptyList()) {
			writeDossierUpdate(out, db, structure, dataStructure, dossier);
		}
		writeErrors(out, db, in, structure, errors);
		if (keep) {
			JobRunner.runSubmitted(db);
			db.connection().commit();
		} else {
			db.connection().rollback();
		}
	}

	/** The sections of a dossier of a commit, their rows in the order written (deletions, modifications, creations). */
	private static void readSections(HRReaderHelper in, Db db, String structure, DossierChange dossier) throws Exception {
		for (int i = in.readUnsignedInteger(2); i > 0; i--) {
			String section = in.readString(2);
			in.readString(19, false); // the section's timestamp as the client read it
			List<DataDictionary.Item> items = DataDictionary.realItems(DataDictionary.items(db, structure, section));
			int rowCount = in.readUnsignedInteger(3);
			dossier.sections.add(section);
			dossier.rowCounts.add(rowCount);
			for (int j = 0; j < rowCount; j++) {
				RowChange row = new RowChange();
				row.section = section;
				row.nulign = in.readSignedInteger(6);
				row.action = in.readChar();
				row.freeZone = in.readVariableString(2);
				String buffer = in.readString(in.readUnsignedInteger(4), false);
				if (row.action != DELETE) {
					HRReaderHelper values = new HRReaderHelper(new StringReader(buffer));
					row.values = new Object[items.size()];
					for (int k = 0; k < items.size(); k++) {
						row.values[k] = items.get(k).read(values);
					}
				}
				for (int k = in.readUnsignedInteger(2); k > 0; k--) {
					String item = in.readString(6);
					char action = in.readChar();
					String storage = null;
					String filename = null;
					String content = null;
					if (row.action != DELETE && action != BLOB_DELETE) {
						storage = in.readString(2);
						in.readString(8 + 19 + 3 + 3, false); // theme, timestamp, reserved, coder
						filename = in.readVariableString(8);
						content = in.readString(in.readUnsignedInteger(8), false);
					}
					row.blobs.add(new String[] { item, String.valueOf(action), storage, filename });
					row.blobContents.add(content);
				}
				dossier.rows.add(row);
			}
		}
	}

	/** Applies the rows of a dossier; the broken rules go to the errors. */
	private static void apply(Db db, Db.Row process, String structure, DossierChange dossier, Timestamp now, List<UserError> errors)
			throws Exception {
		dossier.newNudoss = dossier.nudoss;
		int previousErrors = errors.size();
		for (RowChange row : dossier.rows) {
			String table = DataDictionary.table(structure, row.section);
			List<DataDictionary.Item> items = DataDictionary.realItems(DataDictionary.items(db, structure, row.section));
			Db.Row attachment = attachment(db, process, structure, row.section);
			boolean root = "00".equals(row.section);
			boolean single = !isMultiple(db.one("SELECT * FROM DICT_SECTION WHERE STRUCTURE = ? AND NAME = ?", structure, row.section));
			row.newNulign = single ? 0 : row.nulign;
			if (attachment == null || !attachment.bool("WRITE_ALLOWED")) {
				errors.add(new UserError(dossier.nudoss, row.section, "", row.nulign, "SECTION_READ_ONLY", process.str("NAME"),
						structure + row.section));
				continue;
			}
			if (row.action != DELETE) {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).required && DataDictionary.Item.isEmpty(row.values[i])) {
						errors.add(new UserError(dossier.nudoss, row.section, items.get(i).name, row.nulign, "REQUIRED_ITEM",
								structure + row.section + "." + items.get(i).name));
					}
				}
			}
			if (errors.size() > previousErrors) {
				continue; // a dossier with errors is not written: its other rows are only checked
			}
			if (row.action != DELETE && root) {
				List<DataDictionary.Item> keys = DataDictionary.keyItems(db, structure);
				Object[] key = new Object[keys.size()];
				for (int i = 0; i < keys.size(); i++) {
					key[i] = row.values[DataDictionary.indexOf(items, keys.get(i).name)];
				}
				int owner = nudoss(db, structure, keys, key);
				if (owner != 0 && owner != dossier.newNudoss) {
					errors.add(new UserError(dossier.nudoss, row.section, keys.get(0).name, row.nulign, "DUPLICATE_KEY",
							java.util.Arrays.toString(key)));
					continue;
				}
			}
			if (row.action == INSERT && root) {
				dossier.newNudoss = db.one("SELECT NEXT VALUE FOR NUDOSS_SEQ AS N").num("N");
			} else if (db.one("SELECT 1 FROM " + DataDictionary.table(structure, "00") + " WHERE NUDOSS = ?", dossier.newNudoss) == null) {
				errors.add(new UserError(dossier.nudoss, row.section, "", row.nulign, "UNKNOWN_DOSSIER", dossier.nudoss));
				continue;
			}
			if (row.action == INSERT) {
				if (!single) {
					row.newNulign = db.one("SELECT COALESCE(MAX(NULIGN), 0) + 1 AS N FROM " + table + " WHERE NUDOSS = ?",
							dossier.newNudoss).num("N");
				}
				StringBuilder columns = new StringBuilder("NUDOSS" + (root ? "" : ", NULIGN"));
				StringBuilder marks = new StringBuilder("?" + (root ? "" : ", ?"));
				List<Object> parameters = new ArrayList<Object>();
				parameters.add(dossier.newNudoss);
				if (!root) {
					parameters.add(row.newNulign);
				}
				for (int i = 0; i < items.size(); i++) {
					columns.append(", ").append(items.get(i).name);
					marks.append(", ?");
					parameters.add(items.get(i).toColumn(row.values[i]));
				}
				db.update("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", parameters.toArray());
			} else if (row.action == MODIFY || row.action == DELETE) {
				String where = " WHERE NUDOSS = ?" + (single ? "" : " AND NULIGN = ?");
				Object[] key = single ? new Object[] { dossier.newNudoss } : new Object[] { dossier.newNudoss, row.nulign };
				int changed;
				if (row.action == MODIFY) {
					StringBuilder set = new StringBuilder();
					List<Object> parameters = new ArrayList<Object>();
					for (int i = 0; i < items.size(); i++) {
						set.append(i > 0 ? ", " : "").append(items.get(i).name).append(" = ?");
						parameters.add(items.get(i).toColumn(row.values[i]));
					}
					Collections.addAll(parameters, key);
					changed = db.update("UPDATE " + table + " SET " + set + where, parameters.toArray());
				} else if (root) {
					changed = deleteDossier(db, structure, dossier.newNudoss);
				} else {
					changed = db.update("DELETE FROM " + table + where, key);
					db.update("DELETE FROM BLOB_CONTENT WHERE NUDOSS = ? AND STRUCTURE = ? AND SECTION = ? AND NULIGN = ?",
							dossier.newNudoss, structure, row.section, row.newNulign);
				}
				if (changed == 0) {
					errors.add(new UserError(dossier.nudoss, row.section, "", row.nulign, "UNKNOWN_OCCURRENCE", row.nulign,
							structure + row.section));
					continue;
				}
			}
			applyBlobs(db, structure, dossier.newNudoss, row, now);
		}
		if (db.one("SELECT 1 FROM " + DataDictionary.table(structure, "00") + " WHERE NUDOSS = ?", dossier.newNudoss) != null) {
			db.update("MERGE INTO DOSSIER_UPDATE KEY (STRUCTURE, NUDOSS) VALUES (?, ?, ?)", structure, dossier.newNudoss, now);
		}
	}

	/** Deletes a dossier: the rows of all its sections and its BLOBs. */
	private static int deleteDossier(Db db, String structure, int nudoss) throws SQLException {
		for (Db.Row section : db.all("SELECT NAME FROM DICT_SECTION WHERE STRUCTURE = ? AND NAME <> '00' AND TYPE IN ('U', 'R')",
				structure)) {
			db.update("DELETE FROM " + DataDictionary.table(structure, section.str("NAME")) + " WHERE NUDOSS = ?", nudoss);
		}
		db.update("DELETE FROM BLOB_CONTENT WHERE NUDOSS = ? AND STRUCTURE = ?", nudoss, structure);
		db.update("DELETE FROM DOSSIER_UPDATE WHERE NUDOSS = ? AND STRUCTURE = ?", nudoss, structure);
		return db.update("DELETE FROM " + DataDictionary.table(structure, "00") + " WHERE NUDOSS = ?", nudoss);
	}

	/** Stores the BLOBs that come with a row (a URL and no content for those on a volume), or deletes them. */
	private static void applyBlobs(Db db, String structure, int nudoss, RowChange row, Timestamp now) throws Exception {
		for (int i = 0; i < row.blobs.size(); i++) {
			String[] blob = row.blobs.get(i);
			Object[] key = { nudoss, structure, row.section, blob[0], row.newNulign };
			if (row.action == DELETE || blob[1].charAt(0) == BLOB_DELETE) {
				db.update("DELETE FROM BLOB_CONTENT WHERE NUDOSS = ? AND STRUCTURE = ? AND SECTION = ? AND ITEM = ? AND NULIGN = ?", key);
			} else {
				byte[] content = !DATABASE_STORAGE.equals(blob[2]) ? new byte[0] : IOUtils.toByteArray(new CoderBase64InputStream(
						new ByteArrayInputStream(row.blobContents.get(i).getBytes(StandardCharsets.US_ASCII))));
				db.update("MERGE INTO BLOB_CONTENT (NUDOSS, STRUCTURE, SECTION, ITEM, NULIGN, STORAGE, FILENAME, UPDATED, CONTENT) "
						+ "KEY (NUDOSS, STRUCTURE, SECTION, ITEM, NULIGN) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", key[0], key[1], key[2], key[3],
						key[4], blob[2], blob[3], now, content);
			}
		}
	}

	/**
	 * What a commit did to a dossier: per section its rows, each with its old and new line
	 * numbers, and for creations and modifications the values now stored.
	 */
	private static void writeDossierUpdate(Reply out, Db db, String structure, Db.Row dataStructure, DossierChange dossier)
			throws Exception {
		Db.Row root = db.one("SELECT * FROM " + DataDictionary.table(structure, "00") + " WHERE NUDOSS = ?", dossier.newNudoss);
		String ruleSystemItem = dataStructure.str("RULE_SYSTEM_ITEM");
		out.writeSignedInteger(dossier.nudoss, 9);
		out.writeSignedInteger(dossier.newNudoss, 9);
		out.writeString(root == null || ruleSystemItem.isEmpty() ? null : Reply.fit(root.str(ruleSystemItem), 3), 3);
		out.writeUnsignedInteger(dossier.sections.size(), 2);
		int next = 0;
		for (int i = 0; i < dossier.sections.size(); i++) {
			String section = dossier.sections.get(i);
			List<DataDictionary.Item> items = DataDictionary.realItems(DataDictionary.items(db, structure, section));
			int rowCount = dossier.rowCounts.get(i);
			out.writeString(section, 2);
			if (rowCount > 99) {
				out.writeString("**");
				out.writeUnsignedInteger(rowCount, 4);
			} else {
				out.writeUnsignedInteger(rowCount, 2);
			}
			for (RowChange row : dossier.rows.subList(next, next + rowCount)) {
				Db.Row stored = row.action == DELETE ? null : "00".equals(section)
						? db.one("SELECT * FROM " + DataDictionary.table(structure, section) + " WHERE NUDOSS = ?", dossier.newNudoss)
						: db.one("SELECT * FROM " + DataDictionary.table(structure, section) + " WHERE NUDOSS = ? AND NULIGN = ?",
								dossier.newNudoss, row.newNulign);
				out.writeChar(row.action);
				out.writeVariableString(row.freeZone, 2);
				out.writeSignedInteger(row.nulign, 6);
				out.writeSignedInteger(row.newNulign, 6);
				if (stored != null) {
					writeEffectiveDate(out, items, stored);
				} else {
					out.writeString(NO_TIMESTAMP, 19);
				}
				Reply values = new Reply();
				for (DataDictionary.Item item : stored == null ? Collections.<DataDictionary.Item>emptyList() : items) {
					item.write(values, stored.get(item.name));
				}
				out.writeUnsignedInteger(values.length(), 4);
				out.writeString(values.toString());
				out.writeUnsignedInteger(row.blobs.size(), 2);
				for (String[] blob : row.blobs) {
					out.writeString(blob[0], 6);
					out.writeBoolean(true);
				}
			}
			next += rowCount;
		}
	}

	/**
	 * The "97" record of the user errors, each a dictionary error ('D') on its item, with the
	 * error's text in the language of the request; nothing when there are none.
	 */
	private static void writeErrors(Reply out, Db db, Request in, String structure, List<UserError> errors) throws Exception {
		if (errors.isEmpty()) {
			return;
		}
		out.writeString("97");
		if (errors.size() > 99) {
			out.writeString("**");
			out.writeUnsignedInteger(errors.size(), 4);
		} else {
			out.writeUnsignedInteger(errors.size(), 2);
		}
		char language = db.language(in);
		for (UserError error : errors) {
			String label = Reply.fit(db.text(error.code, language, error.parameters), 999);
			out.writeSignedInteger(error.nudoss, 9);
			out.writeSignedInteger(error.nudoss, 9);
			out.writeString(structure, 2);
			out.writeString(error.section, 2);
			out.writeString(error.item, 6);
			out.writeSignedInteger(error.nulign, 6);
			out.writeUnsignedInteger(ERROR_WEIGHT, 1);
			out.writeVariableString("", 2);
			out.writeWhitespaces(2);
			out.writeChar('D');
			out.writeString(structure, 2);
			out.writeString(error.section, 2);
			out.writeString(error.item, 6);
			out.writeString(Reply.fit(error.code, 1), 1);
			out.writeString("01", 2);
			out.writeUnsignedInteger(label.length(), 3);
			out.writeString(label);
			out.writeVariableString(Reply.fit(error.code, 99), 2);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Duplicate

	/**
	 * Copies a dossier (all its sections and BLOBs) under a new dossier number with the target
	 * key; a source that doesn't exist or a target key already taken gives a user error and 0.
	 */
	private void duplicate(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		in.in.readChar(); // ignore serious warnings
		Db.Row process = process(db, in);
		String structure = process.str("DATA_STRUCTURE");
		List<DataDictionary.Item> keys = DataDictionary.keyItems(db, structure);
		Object[] source = readKey(in.in, keys);
		Object[] target = readKey(in.in, keys);
		int sourceNudoss = nudoss(db, structure, keys, source);
		List<UserError> errors = new ArrayList<UserError>();
		int nudoss = 0;
		if (sourceNudoss == 0) {
			errors.add(new UserError(0, "00", keys.get(0).name, 0, "UNKNOWN_DOSSIER", java.util.Arrays.toString(source)));
		} else if (nudoss(db, structure, keys, target) != 0) {
			errors.add(new UserError(sourceNudoss, "00", keys.get(0).name, 0, "DUPLICATE_KEY", java.util.Arrays.toString(target)));
		} else {
			nudoss = db.one("SELECT NEXT VALUE FOR NUDOSS_SEQ AS N").num("N");
			for (Db.Row section : db.all("SELECT NAME FROM DICT_SECTION WHERE STRUCTURE = ? AND TYPE IN ('U', 'R')", structure)) {
				String table = DataDictionary.table(structure, section.str("NAME"));
				List<DataDictionary.Item> items = DataDictionary.realItems(DataDictionary.items(db, structure, section.str("NAME")));
				StringBuilder columns = new StringBuilder("00".equals(section.str("NAME")) ? "" : ", NULIGN");
				StringBuilder values = new StringBuilder(columns);
				List<Object> parameters = new ArrayList<Object>();
				parameters.add(nudoss);
				for (DataDictionary.Item item : items) {
					columns.append(", ").append(item.name);
					int key = DataDictionary.indexOf(keys, item.name);
					values.append(", ").append("00".equals(section.str("NAME")) && key >= 0 ? "?" : item.name);
					if ("00".equals(section.str("NAME")) && key >= 0) {
						parameters.add(item.toColumn(target[key]));
					}
				}
				parameters.add(sourceNudoss);
				db.update("INSERT INTO " + table + " (NUDOSS" + columns + ") SELECT ?" + values + " FROM " + table + " WHERE NUDOSS = ?",
						parameters.toArray());
			}
			db.update("INSERT INTO BLOB_CONTENT SELECT ?, STRUCTURE, SECTION, ITEM, NULIGN, STORAGE, FILENAME, THEME, UPDATED, CONTENT "
					+ "FROM BLOB_CONTENT WHERE NUDOSS = ? AND STRUCTURE = ?", nudoss, sourceNudoss, structure);
			db.update("INSERT INTO DOSSIER_UPDATE VALUES (?, ?, ?)", structure, nudoss, Db.now());
		}
		out.writeString(MessageDescription.R_DUPLICATE_DOSSIER.getCode());
		out.writeSignedInteger(nudoss, 9);
		writeErrors(out, db, in, structure, errors);
	}
}
