/*
 * Stand-in application server (stubs/), not project code: its dictionary, read from its tables.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.io.HRReaderHelper;
import com.quatetro.openhr.IHRItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary of the data set (tables DICT_*) as the dossier handlers use it: the items of a
 * section and the layout of their values in the messages, which is the client's own
 * (HRReaderHelper.readValue, HRWriterHelper.writeValue).
 */
final class DataDictionary {

	/** An item of a section, in the order the client reads the values: real items first, then virtual ones. */
	static final class Item {

		final String name;

		final String label;

		final char format;

		/** The client's type number (IHRItem.TYPE_*). */
		final short type;

		final short size;

		final short decimals;

		/** R real, V virtual, N read-only. */
		final char kind;

		/** D start date, F end date, Z BLOB, blank none. */
		final char role;

		final boolean key;

		final boolean required;

		/** The dossier type (of a rule structure) that lists the item's codes. */
		final String directory;

		/** For a virtual item: its value, SQL on the row of its section. */
		final String expression;

		/** Where the item starts in the section's buffer: the sizes of the items before it. */
		final int position;

		Item(Db.Row row, int position) {
			name = row.str("NAME");
			label = row.str("LABEL");
			format = row.chr("FORMAT");
			type = IHRItem.Type.byDesignServerType(format).getType();
			size = (short) row.num("SIZE");
			decimals = (short) row.num("DECIMALS");
			kind = row.chr("KIND");
			role = row.chr("ROLE");
			key = row.bool("IS_KEY");
			required = row.bool("REQUIRED");
			directory = row.str("DIRECTORY");
			expression = row.str("EXPRESSION");
			this.position = position;
		}

		boolean isVirtual() {
			return kind == 'V';
		}

		/**
		 * Reads a value of this item, as HRMessage.addValues writes it. Monetary amounts (formats F
		 * and G) and the currency roles, whose values carry a decimal count, are not in this data
		 * set: the client's helper refuses them.
		 */
		Object read(HRReaderHelper in) throws IOException {
			return in.readValue(type, size, decimals);
		}

		/** Writes a value of this item (a column value of the data set), as HRResult.getValues reads it. */
		void write(Reply out, Object value) throws IOException {
			out.writeValue(type, size, decimals, toMessage(value), false);
		}

		/** A column value in the Java type that the client's helpers write for this item. */
		private Object toMessage(Object value) {
			if (value == null) {
				return null;
			}
			switch (type) {
			case IHRItem.TYPE_CHAR:
			case IHRItem.TYPE_UPPER_CASE_CHAR:
			case IHRItem.TYPE_VARCHAR:
			case IHRItem.TYPE_DBCS:
			case IHRItem.TYPE_MBCS:
				return value.toString();
			case IHRItem.TYPE_DATE:
			case IHRItem.TYPE_QUANTIFIED_DATE:
			case IHRItem.TYPE_YEAR:
			case IHRItem.TYPE_MONTH:
				return new java.sql.Date(((java.util.Date) value).getTime());
			default:
				return value;
			}
		}

		/** A value read from a message, in the type of its column. */
		Object toColumn(Object value) {
			if (value instanceof Timestamp) {
				return value;
			}
			if (value instanceof java.util.Date) {
				return new java.sql.Date(((java.util.Date) value).getTime());
			}
			if (value instanceof Double) {
				return BigDecimal.valueOf((Double) value);
			}
			if (value instanceof String && ((String) value).isEmpty()) {
				return null;
			}
			return value;
		}

		/** Whether a value counts as empty for a required item. */
		static boolean isEmpty(Object value) {
			return value == null || value.toString().trim().isEmpty();
		}
	}

	private DataDictionary() {
	}

	/** The structure, or a system error when the data set has none of this name. */
	static Db.Row structure(Db db, String name) throws SQLException, SystemError {
		Db.Row structure = db.one("SELECT * FROM DICT_STRUCTURE WHERE NAME = ?", name);
		if (structure == null) {
			throw new SystemError("UNKNOWN_STRUCTURE", name);
		}
		return structure;
	}

	/** The items of a section: real ones first, then virtual ones, each group in its rank order. */
	static List<Item> items(Db db, String structure, String section) throws SQLException {
		List<Item> items = new ArrayList<Item>();
		int position = 0;
		for (Db.Row row : db.all("SELECT * FROM DICT_ITEM WHERE STRUCTURE = ? AND SECTION = ? "
				+ "ORDER BY CASE WHEN KIND = 'V' THEN 1 ELSE 0 END, RANK", structure, section)) {
			Item item = new Item(row, position);
			position += item.size;
			items.add(item);
		}
		return items;
	}

	/** The key items of a structure: the key items of its section 00. */
	static List<Item> keyItems(Db db, String structure) throws SQLException {
		List<Item> keys = new ArrayList<Item>();
		for (Item item : items(db, structure, "00")) {
			if (item.key) {
				keys.add(item);
			}
		}
		return keys;
	}

	/** The real (stored) items of a section, which are the columns of its table. */
	static List<Item> realItems(List<Item> items) {
		List<Item> real = new ArrayList<Item>();
		for (Item item : items) {
			if (!item.isVirtual()) {
				real.add(item);
			}
		}
		return real;
	}

	/** The index of the item of this name, or -1. */
	static int indexOf(List<Item> items, String name) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The table of a section: structure and section names, e.g. ZY10. */
	static String table(String structure, String section) {
		return structure + section;
	}
}
