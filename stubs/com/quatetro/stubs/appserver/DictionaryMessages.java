/*
 * Stand-in application server (stubs/), not project code: its answers to the dictionary messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.MessageDescription;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dictionary: its timestamps by process ("10"), the descriptions of data structures,
 * sections, links, dossier types and processes ("3E"), their labels in other languages ("3L"),
 * and the currencies ("R2"), from the DICT_* tables.
 */
final class DictionaryMessages {

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_GET_DICTIONARY_TIMESTAMPS.getCode(), this::timestamps);
		handlers.put(MessageDescription.S_GET_ENTITY.getCode(), this::entities);
		handlers.put(MessageDescription.S_GET_ENTITY_LABELS.getCode(), this::labels);
		handlers.put(MessageDescription.S_GET_CURRENCIES.getCode(), this::currencies);
	}

	/**
	 * The last update of each entity that the given processes see: their structures, the
	 * sections attached to them, the dossier types and links of these structures.
	 */
	private void timestamps(Request in, Reply out, Db db) throws Exception {
		List<String> processes = new ArrayList<String>();
		for (int i = in.in.readUnsignedInteger(4); i > 0; i--) {
			processes.add(in.in.readString(5));
		}
		Set<String> structures = new LinkedHashSet<String>();
		List<Db.Row> sections = new ArrayList<Db.Row>();
		for (Db.Row row : db.all("SELECT DISTINCT S.STRUCTURE, S.NAME, S.LAST_UPDATE FROM DICT_SECTION S "
				+ "JOIN PROCESS_SECTION P ON P.STRUCTURE = S.STRUCTURE AND P.SECTION = S.NAME "
				+ "WHERE P.PROCESS IN (" + parameters(processes.size()) + ") ORDER BY S.STRUCTURE, S.NAME", processes.toArray())) {
			structures.add(row.str("STRUCTURE"));
			sections.add(row);
		}
		out.writeString(MessageDescription.R_GET_DICTIONARY_TIMESTAMPS.getCode());
		out.writeWhitespaces(2);
		out.writeUnsignedInteger(structures.size(), 4);
		for (String structure : structures) {
			out.writeString(structure, 2);
			out.writeWhitespaces(6);
			out.writeTimestamp(DataDictionary.structure(db, structure).ts("LAST_UPDATE"));
		}
		writeTimestamps(out, sections, 2);
		writeTimestamps(out, ofStructures(db, "DICT_DOSSIER_TYPE", structures), 3);
		writeTimestamps(out, ofStructures(db, "DICT_LINK", structures), 2);
	}

	/** One list of the timestamps reply: structure, name on nameWidth, filled to 8 characters, timestamp. */
	private static void writeTimestamps(Reply out, List<Db.Row> rows, int nameWidth) throws Exception {
		out.writeWhitespaces(12);
		out.writeUnsignedInteger(rows.size(), 4);
		for (Db.Row row : rows) {
			out.writeString(row.str("STRUCTURE"), 2);
			out.writeString(row.str("NAME"), nameWidth);
			out.writeWhitespaces(6 - nameWidth);
			out.writeTimestamp(row.ts("LAST_UPDATE"));
		}
	}

	private static List<Db.Row> ofStructures(Db db, String table, Set<String> structures) throws SQLException {
		if (structures.isEmpty()) {
			return new ArrayList<Db.Row>();
		}
		return db.all("SELECT * FROM " + table + " WHERE STRUCTURE IN (" + parameters(structures.size()) + ") ORDER BY STRUCTURE, NAME",
				structures.toArray());
	}

	/** The markers of an IN list of count parameters, led by NULL so that an empty list stays valid SQL. */
	private static String parameters(int count) {
		StringBuilder marks = new StringBuilder("NULL");
		for (int i = 0; i < count; i++) {
			marks.append(", ?");
		}
		return marks.toString();
	}

	/**
	 * The descriptions of the entities of one type (SD, IN, LC, ST, PS), each asked for on 8
	 * characters; the reply is read as of now, the entities the data set lacks are left out.
	 */
	private void entities(Request in, Reply out, Db db) throws Exception {
		String type = in.in.readString(2);
		char language = in.in.readChar();
		List<String> ids = new ArrayList<String>();
		for (int i = in.in.readUnsignedInteger(4); i > 0; i--) {
			ids.add(in.in.readString(8, false));
		}
		Timestamp now = Db.now();
		Reply entities = new Reply();
		int count = 0;
		for (String id : ids) {
			Db.Row row;
			switch (type) {
			case "SD":
				row = db.one("SELECT * FROM DICT_STRUCTURE WHERE NAME = ?", id.substring(0, 2));
				if (row != null) {
					writeStructure(entities, db, row, language);
				}
				break;
			case "IN":
				row = db.one("SELECT * FROM DICT_SECTION WHERE STRUCTURE = ? AND NAME = ?", id.substring(0, 2), id.substring(2, 4));
				if (row != null) {
					writeSection(entities, db, row, language);
				}
				break;
			case "LC":
				row = db.one("SELECT * FROM DICT_LINK WHERE STRUCTURE = ? AND NAME = ?", id.substring(0, 2), id.substring(2, 4));
				if (row != null) {
					writeLink(entities, db, row, language);
				}
				break;
			case "ST":
				row = db.one("SELECT * FROM DICT_DOSSIER_TYPE WHERE STRUCTURE = ? AND NAME = ?", id.substring(0, 2),
						id.substring(2, 5).trim());
				if (row != null) {
					writeDossierType(entities, db, row, language);
				}
				break;
			case "PS":
				row = db.one("SELECT * FROM PROCESS WHERE NAME = ?", id.substring(0, 5).trim());
				if (row != null) {
					writeProcess(entities, db, row);
				}
				break;
			default:
				throw new SystemError("UNKNOWN_ENTITY", type);
			}
			count += row != null ? 1 : 0;
		}
		String code;
		switch (type) {
		case "SD":
			code = MessageDescription.R_GET_DATASTRUCTURES.getCode();
			break;
		case "IN":
			code = MessageDescription.R_GET_DATASECTIONS.getCode();
			break;
		case "LC":
			code = MessageDescription.R_GET_LINKS.getCode();
			break;
		case "ST":
			code = MessageDescription.R_GET_DOSSIER_TYPES.getCode();
			break;
		default:
			code = MessageDescription.R_GET_PROCESSES.getCode();
		}
		out.writeString(code);
		out.writeTimestamp(now);
		out.writeUnsignedInteger(count, 4);
		out.writeString(entities.toString());
	}

	/** The label in the language: from DICT_LABEL, else the label of the entity's own table. */
	private static String label(Db db, String kind, String id, char language, String label) throws SQLException {
		Db.Row row = db.one("SELECT LABEL FROM DICT_LABEL WHERE KIND = ? AND ID = ? AND LANGUAGE = ?", kind, id, String.valueOf(language));
		return row != null ? row.str("LABEL") : label;
	}

	private static void writeStructure(Reply out, Db db, Db.Row row, char language) throws Exception {
		out.writeString(row.str("NAME"), 2);
		out.writeString(label(db, "SD", row.str("NAME"), language, row.str("LABEL")), 36);
		out.writeTimestamp(row.ts("LAST_UPDATE"));
		out.writeChar(row.chr("TYPE"));
		out.writeString(row.str("RULE_SYSTEM_ITEM"), 6);
		out.writeString(row.str("DOSSIER_TYPE_ITEM"), 6);
		out.writeString(row.str("RULE_STRUCTURE"), 2);
	}

	/**
	 * A section and its items, in the layout HRResultGetDataSections reads: the buffer lengths are
	 * the sizes of its real items (read) and of its stored ones (update).
	 */
	private static void writeSection(Reply out, Db db, Db.Row row, char language) throws Exception {
		String structure = row.str("STRUCTURE");
		String section = row.str("NAME");
		List<DataDictionary.Item> items = DataDictionary.items(db, structure, section);
		int readLength = 0;
		int updateLength = 0;
		for (DataDictionary.Item item : items) {
			readLength += item.size;
			updateLength += item.isVirtual() ? 0 : item.size;
		}
		out.writeString(structure, 2);
		out.writeString(section, 2);
		out.writeString(label(db, "IN", structure + section, language, row.str("LABEL")), 36);
		out.writeTimestamp(row.ts("LAST_UPDATE"));
		out.writeWhitespaces(24);
		out.writeString(section, 2); // segment
		out.writeChar(row.chr("TYPE"));
		out.writeChar(row.bool("HISTORIZED") ? '1' : '0');
		out.writeBoolean(false); // managed by language
		out.writeBoolean(true); // duplicate allowed
		out.writeUnsignedInteger(0, 1); // procedure type
		out.writeUnsignedInteger(row.num("ORDER_NUMBER"), 2);
		out.writeWhitespaces(6); // text item
		out.writeUnsignedInteger(readLength, 4);
		out.writeUnsignedInteger(updateLength, 4);
		out.writeWhitespaces(3);
		out.writeUnsignedInteger(items.size(), 3);
		for (DataDictionary.Item item : items) {
			out.writeString(item.name, 6);
			out.writeWhitespaces(18);
			out.writeString(label(db, "RL", structure + section + item.name, language, item.label), 36);
			out.writeWhitespaces(56);
			out.writeChar(item.format);
			out.writeUnsignedInteger(item.size, 4);
			out.writeUnsignedInteger(item.decimals, 1);
			out.writeChar(item.kind);
			out.writeChar(item.role);
			out.writeBoolean(!item.required); // null value allowed
			out.writeBoolean(item.key);
			out.writeUnsignedInteger(item.position, 4);
			out.writeWhitespaces(5);
			out.writeBoolean(false); // redefined
			out.writeChar('1'); // level
			out.writeWhitespaces(10);
			out.writeChar(item.required ? 'O' : 'F');
			out.writeWhitespaces(7 + 8 + 8 + 4);
			out.writeString(item.directory, 3);
			out.writeWhitespaces(7 + 37 + 26 + 20);
			out.writeUnsignedInteger(0, 4);
		}
	}

	private static void writeLink(Reply out, Db db, Db.Row row, char language) throws Exception {
		String structure = row.str("STRUCTURE");
		List<Db.Row> bindings = db.all("SELECT * FROM DICT_LINK_BINDING WHERE STRUCTURE = ? AND LINK = ? ORDER BY RANK", structure,
				row.str("NAME"));
		out.writeString(structure, 2);
		out.writeString(row.str("NAME"), 2);
		out.writeString(label(db, "LI", structure + row.str("NAME"), language, row.str("LABEL")), 36);
		out.writeTimestamp(row.ts("LAST_UPDATE"));
		out.writeString(row.str("TARGET_STRUCTURE"), 2);
		out.writeWhitespaces(2);
		out.writeBoolean(structure.equals(row.str("TARGET_STRUCTURE")));
		out.writeWhitespaces(2);
		out.writeString(row.str("TARGET_DIRECTORY"), 3);
		out.writeWhitespaces(1);
		out.writeUnsignedInteger(bindings.size(), 3);
		for (Db.Row binding : bindings) {
			String value = binding.str("CONSTANT_VALUE");
			out.writeString(binding.str("SOURCE_SECTION"), 2);
			out.writeString(binding.str("SOURCE_ITEM"), 6);
			out.writeChar(value != null ? 'X' : ' ');
			out.writeUnsignedInteger(value != null ? value.length() : 0, 4);
			out.writeUnsignedInteger(0, 1);
			out.writeString(value, 20);
			out.writeString(binding.str("TARGET_SECTION"), 2);
			out.writeString(binding.str("TARGET_ITEM"), 6);
		}
	}

	private static void writeDossierType(Reply out, Db db, Db.Row row, char language) throws Exception {
		String structure = row.str("STRUCTURE");
		List<Db.Row> sections = db.all("SELECT SECTION FROM DICT_DOSSIER_TYPE_SECTION WHERE STRUCTURE = ? AND DOSSIER_TYPE = ? "
				+ "ORDER BY SECTION", structure, row.str("NAME"));
		out.writeString(structure, 2);
		out.writeString(row.str("NAME"), 3);
		out.writeString(label(db, "ST", structure + row.str("NAME"), language, row.str("LABEL")), 36);
		out.writeTimestamp(row.ts("LAST_UPDATE"));
		out.writeChar(row.chr("DOMAIN"));
		out.writeChar(row.chr("CODE_FORMAT"));
		out.writeUnsignedInteger(row.num("CODE_LENGTH"), 2);
		out.writeUnsignedInteger(sections.size(), 3);
		for (Db.Row section : sections) {
			out.writeString(section.str("SECTION"), 2);
			out.writeWhitespaces(1);
		}
	}

	/**
	 * A process and the sections attached to it (explicitly, 'E'); it has no menus, commands,
	 * procedures or procedure groups.
	 */
	private static void writeProcess(Reply out, Db db, Db.Row row) throws Exception {
		List<Db.Row> sections = db.all("SELECT * FROM PROCESS_SECTION WHERE PROCESS = ? ORDER BY STRUCTURE, SECTION", row.str("NAME"));
		Timestamp lastUpdate = db.platform().ts("DICTIONARY_TIMESTAMP");
		for (Db.Row section : sections) {
			lastUpdate = section.ts("LAST_UPDATE").after(lastUpdate) ? section.ts("LAST_UPDATE") : lastUpdate;
		}
		out.writeString(row.str("NAME"), 5);
		out.writeWhitespaces(1);
		out.writeTimestamp(lastUpdate);
		out.writeString(row.str("DATA_STRUCTURE"), 2);
		out.writeWhitespaces(3);
		out.writeUnsignedInteger(sections.size(), 3);
		for (Db.Row section : sections) {
			out.writeString(section.str("STRUCTURE"), 2);
			out.writeString(section.str("SECTION"), 2);
			out.writeBoolean(section.bool("READ_ALLOWED"));
			out.writeBoolean(section.bool("WRITE_ALLOWED"));
			out.writeWhitespaces(3);
			out.writeChar('E');
			out.writeTimestamp(section.ts("LAST_UPDATE"));
		}
		out.writeUnsignedInteger(0, 1);
		out.writeUnsignedInteger(0, 4);
		out.writeUnsignedInteger(0, 4);
		out.writeUnsignedInteger(0, 4);
	}

	/**
	 * Labels in one language of entities of one kind; for items ("IN" entities of nature "RL"),
	 * the ids are sections and the reply gives the label of each of their items.
	 */
	private void labels(Request in, Reply out, Db db) throws Exception {
		String type = in.in.readString(2);
		String nature = in.in.readString(2);
		char language = in.in.readChar();
		String kind = "IN".equals(type) && "RL".equals(nature) ? "RL" : type;
		List<String> ids = new ArrayList<String>();
		for (int i = in.in.readUnsignedInteger(4); i > 0; i--) {
			ids.add(in.in.readString(8));
		}
		out.writeString(MessageDescription.R_GET_ENTITY_LABELS.getCode());
		out.writeTimestamp(Db.now());
		out.writeString(type, 2);
		out.writeChar(language);
		out.writeUnsignedInteger(ids.size(), 4);
		for (String id : ids) {
			List<Db.Row> labels = db.all("SELECT ID, LABEL FROM DICT_LABEL WHERE KIND = ? AND LANGUAGE = ? AND "
					+ ("RL".equals(kind) ? "ID LIKE ? || '%'" : "ID = ?") + " ORDER BY ID", kind, String.valueOf(language), id);
			out.writeString(id, 8);
			out.writeUnsignedInteger(labels.size(), 5);
			for (Db.Row label : labels) {
				out.writeString(kind, 2);
				out.writeString("RL".equals(kind) ? label.str("ID").substring(id.length()) : "", 8);
				out.writeVariableString(label.str("LABEL"), 8);
			}
		}
	}

	/** The currencies, labelled in the asked language (else the platform's). */
	private void currencies(Request in, Reply out, Db db) throws Exception {
		char language = in.in.readChar();
		List<Db.Row> currencies = db.all("SELECT C.CODE, C.DECIMALS, COALESCE(L.LABEL, P.LABEL) AS LABEL FROM CURRENCY C "
				+ "LEFT JOIN CURRENCY_LABEL L ON L.CODE = C.CODE AND L.LANGUAGE = ? "
				+ "LEFT JOIN CURRENCY_LABEL P ON P.CODE = C.CODE AND P.LANGUAGE = (SELECT LANGUAGE FROM PLATFORM) ORDER BY C.CODE",
				String.valueOf(language));
		out.writeString(MessageDescription.R_GET_CURRENCIES.getCode());
		out.writeChar(language);
		out.writeUnsignedInteger(currencies.size(), 4);
		for (Db.Row currency : currencies) {
			out.writeString(currency.str("CODE"), 3);
			out.writeWhitespaces(18);
			out.writeString(currency.str("LABEL"), 45);
			out.writeUnsignedInteger(currency.num("DECIMALS"), 1);
			out.writeUnsignedInteger(0, 9);
		}
	}
}
