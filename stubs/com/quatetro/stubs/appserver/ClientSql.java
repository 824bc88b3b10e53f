/*
 * Stand-in application server (stubs/), not project code: runs the SQL that the client sends on its H2 database.
 */
package com.quatetro.stubs.appserver;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL that the client sends in its messages (population selections and conditions,
 * extractions), run on the data set. The client writes it for the platform's database (DB2, see
 * PLATFORM.DATABASE_ID): literals between the markers <QB> and <QE>, timestamps in the DB2 form
 * yyyy-MM-dd-HH.mm.ss. These are put in H2's form before the statement runs.
 */
final class ClientSql {

	/** A column of a result, with the item type (design server letter), size and decimals it is sent with. */
	static final class Column {

		final String name;

		final char type;

		final short size;

		final short decimal;

		Column(String name, char type, int size, int decimal) {
			this.name = name;
			this.type = type;
			this.size = (short) size;
			this.decimal = (short) decimal;
		}
	}

	/** Rows first to first + max - 1 of a query (first counted from 1), and whether more follow. */
	static final class Window {

		final List<Column> columns = new ArrayList<Column>();

		final List<Object[]> rows = new ArrayList<Object[]>();

		boolean more;

		int elapsed;
	}

	/** Widest text sent as a variable string (HRWriterHelper.writeHRDV). */
	private static final int VARCHAR_LIMIT = 4000;

	private ClientSql() {
	}

	/** The statement in H2's form: markers turned into quotes, DB2 timestamp literals into ISO ones. */
	static String toH2(String sql) {
		String h2 = sql.replace("<QB>", "'").replace("<QE>", "'");
		return h2.replaceAll("'(\\d{4}-\\d{2}-\\d{2})-(\\d{2})\\.(\\d{2})\\.(\\d{2})((?:\\.\\d{1,9})?)'", "'$1 $2:$3:$4$5'");
	}

	/**
	 * Runs the client's query within the given time and keeps the rows of the window; the column
	 * types follow the query's metadata.
	 */
	static Window select(Db db, String sql, int first, int max, int seconds) throws SQLException {
		long start = System.currentTimeMillis();
		Window window = new Window();
		try (PreparedStatement statement = db.connection().prepareStatement(toH2(sql))) {
			statement.setQueryTimeout(seconds);
			statement.setMaxRows(first + max);
			try (ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					window.columns.add(column(meta, i));
				}
				for (int row = 1; rs.next(); row++) {
					if (row >= first + max) {
						window.more = true;
					} else if (row >= first) {
						Object[] values = new Object[window.columns.size()];
						for (int i = 0; i < values.length; i++) {
							Object value = rs.getObject(i + 1);
							boolean text = value != null && "YV".indexOf(window.columns.get(i).type) >= 0;
							values[i] = text ? value.toString() : value;
						}
						window.rows.add(values);
					}
				}
			}
		}
		window.elapsed = (int) ((System.currentTimeMillis() - start) / 1000);
		return window;
	}

	/** The dossier numbers (first column) of all the rows of a selection, without repeats, in their order. */
	static List<Integer> nudosses(Db db, String sql) throws SQLException {
		List<Integer> nudosses = new ArrayList<Integer>();
		for (Object[] row : select(db, sql, 1, Integer.MAX_VALUE - 1, 0).rows) {
			Integer nudoss = ((Number) row[0]).intValue();
			if (!nudosses.contains(nudoss)) {
				nudosses.add(nudoss);
			}
		}
		return nudosses;
	}

	private static Column column(ResultSetMetaData meta, int i) throws SQLException {
		String name = meta.getColumnLabel(i);
		switch (meta.getColumnType(i)) {
		case Types.CHAR:
			return new Column(name, 'Y', Math.min(meta.getPrecision(i), VARCHAR_LIMIT), 0);
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return new Column(name, 'S', 9, 0);
		case Types.BIGINT:
			return new Column(name, 'S', 18, 0);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new Column(name, 'N', meta.getPrecision(i), meta.getScale(i));
		case Types.DATE:
			return new Column(name, 'Q', 10, 0);
		case Types.TIMESTAMP:
			return new Column(name, 'H', 19, 0);
		default:
			return new Column(name, 'V', Math.min(meta.getPrecision(i), VARCHAR_LIMIT), 0);
		}
	}
}
