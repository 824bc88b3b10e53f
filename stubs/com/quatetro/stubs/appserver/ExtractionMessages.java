/*
 * Stand-in application server (stubs/), not project code: its answers to the extraction messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.msg.MessageDescription;

import java.sql.SQLException;
import java.util.Map;

/**
 * Free extractions: the SELECT statement of the client run on the data set, a window of its
 * rows sent back with the description of its columns. "46" comes from a user through a role,
 * "45" (technical data) from the session of an open instance.
 */
final class ExtractionMessages {

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_EXTRACT_DATA.getCode(), (in, out, db) -> extract(in, out, db,
				MessageDescription.R_EXTRACT_DATA));
		handlers.put(MessageDescription.S_EXTRACT_TECHNICAL_DATA.getCode(), (in, out, db) -> {
			db.instance(in);
			extract(in, out, db, MessageDescription.R_EXTRACT_TECHNICAL_DATA);
		});
	}

	/**
	 * Reads the window (first row counted from 1, row count, seconds) and the statement; answers
	 * with the more-rows flag, the elapsed seconds, the columns and the rows. A statement the
	 * database refuses gets a system error.
	 */
	private void extract(Request in, Reply out, Db db, MessageDescription reply) throws Exception {
		in.readAttributes();
		int first = in.in.readUnsignedInteger(5);
		int max = in.in.readUnsignedInteger(5);
		int seconds = in.in.readUnsignedInteger(4);
		String sql = in.in.readVariableString(4);
		ClientSql.Window window;
		try {
			window = ClientSql.select(db, sql, first, max, seconds);
		} catch (SQLException e) {
			throw new SystemError("SQL_ERROR", e.getErrorCode(), e.getMessage());
		}
		out.writeString(reply.getCode());
		out.writeBoolean(window.more);
		out.writeUnsignedInteger(window.elapsed, 4);
		out.writeUnsignedInteger(window.columns.size(), 4);
		for (ClientSql.Column column : window.columns) {
			out.writeString(Reply.fit(column.name, 16), 16);
			out.writeChar(column.type);
			out.writeUnsignedInteger(column.size, 4);
			out.writeUnsignedInteger(column.decimal, 1);
		}
		out.writeUnsignedInteger(window.rows.size(), 5);
		for (Object[] row : window.rows) {
			for (int i = 0; i < row.length; i++) {
				ClientSql.Column column = window.columns.get(i);
				short type = IHRItem.Type.byDesignServerType(column.type).getType();
				out.writeValue(type, column.size, column.decimal, row[i], false);
			}
		}
	}
}
