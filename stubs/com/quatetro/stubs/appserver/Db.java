/*
 * Stand-in application server (stubs/), not project code: its access to its H2 database.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.util.TString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The data set as one request of the stand-in server sees it: a connection to the H2 database,
 * queries with parameters, and the rules shared by the handlers (virtual sessions, instances,
 * error texts).
 */
final class Db implements AutoCloseable {

	/** A row, by upper-case column label. */
	static final class Row extends LinkedHashMap<String, Object> {

		private static final long serialVersionUID = 1L;

		/** The value as a string, trailing blanks of CHAR columns removed; null stays null. */
		String str(String column) {
			Object value = get(column);
			return value == null ? null : TString.rtrim(value.toString());
		}

		char chr(String column) {
			Object value = get(column);
			return value == null || value.toString().isEmpty() ? ' ' : value.toString().charAt(0);
		}

		int num(String column) {
			Object value = get(column);
			return value == null ? 0 : ((Number) value).intValue();
		}

		boolean bool(String column) {
			return Boolean.TRUE.equals(get(column));
		}

		Timestamp ts(String column) {
			return (Timestamp) get(column);
		}
	}

	/** States of a virtual session, as HRResultCheckVirtualSessions.State numbers them. */
	static final int INVALID = 0;
	static final int VALID = 1;
	static final int EXPIRED = 2;

	private final Connection connection;

	private final int sessionTimeout;

	/**
	 * @param sessionTimeout minutes without a message after which a virtual session has expired
	 */
	Db(Connection connection, int sessionTimeout) {
		this.connection = connection;
		this.sessionTimeout = sessionTimeout;
	}

	List<Row> all(String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = prepare(sql, parameters); ResultSet rs = statement.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Row> rows = new ArrayList<Row>();
			while (rs.next()) {
				Row row = new Row();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), toJava(rs, i));
				}
				rows.add(row);
			}
			return rows;
		}
	}

	/** The first row, or null. */
	Row one(String sql, Object... parameters) throws SQLException {
		List<Row> rows = all(sql, parameters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	int update(String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = prepare(sql, parameters)) {
			return statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... parameters) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, toH2(parameters[i]));
		}
		return statement;
	}

	/**
	 * Dates and timestamps go by their fields: H2 counts in the proleptic Gregorian calendar, the
	 * client (java.util) in the Julian one before 1582, so the "no date" 0001-01-01 would move by
	 * two days through millisecond-based conversions.
	 */
	private static Object toJava(ResultSet rs, int i) throws SQLException {
		Object value = rs.getObject(i);
		if (value instanceof Timestamp) {
			return Timestamp.valueOf(rs.getObject(i, LocalDateTime.class));
		}
		return value instanceof java.sql.Date ? java.sql.Date.valueOf(rs.getObject(i, LocalDate.class)) : value;
	}

	private static Object toH2(Object value) {
		if (value instanceof Timestamp) {
			return ((Timestamp) value).toLocalDateTime();
		}
		return value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate() : value;
	}

	/** The connection itself, for the client's own SQL, whose result metadata the handlers need (ClientSql). */
	Connection connection() {
		return connection;
	}

	Row platform() throws SQLException {
		return one("SELECT * FROM PLATFORM");
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis() / 1000 * 1000);
	}

	/**
	 * The text of an error code in the language, else in the platform's language, with %1, %2...
	 * replaced by the parameters; the code itself when no text is defined.
	 */
	String text(String code, char language, Object... parameters) throws SQLException {
		Row row = one("SELECT TEXT FROM MESSAGE_TEXT WHERE CODE = ? AND LANGUAGE IN (?, (SELECT LANGUAGE FROM PLATFORM)) "
				+ "ORDER BY CASE WHEN LANGUAGE = ? THEN 0 ELSE 1 END", code, String.valueOf(language), String.valueOf(language));
		return row == null ? code : TString.format(row.str("TEXT"), parameters);
	}

	/** The language to answer the request in: its user's, else its instance's, else the platform's. */
	char language(Request in) throws SQLException {
		if (in.language != ' ') {
			return in.language;
		}
		Row instance = one("SELECT LANGUAGE FROM INSTANCE WHERE APPLICATION_ID = ? AND INSTANCE_ID = ?", in.applicationId, in.instanceId);
		return (instance != null ? instance : platform()).chr("LANGUAGE");
	}

	/** The open instance named in the header of the request. */
	Row instance(Request in) throws SQLException, SystemError {
		Row instance = one("SELECT * FROM INSTANCE WHERE APPLICATION_ID = ? AND INSTANCE_ID = ? AND CLOSED IS NULL", in.applicationId, in.instanceId);
		if (instance == null) {
			throw new SystemError("UNKNOWN_INSTANCE", in.applicationId, in.instanceId);
		}
		return instance;
	}

	/** VALID, EXPIRED or INVALID (unknown). */
	int state(String virtualSessionId) throws SQLException {
		Row session = one("SELECT LAST_ACTIVITY FROM VIRTUAL_SESSION WHERE VSID = ?", virtualSessionId);
		if (session == null) {
			return INVALID;
		}
		return session.ts("LAST_ACTIVITY").getTime() + sessionTimeout * 60000L < System.currentTimeMillis() ? EXPIRED : VALID;
	}

	/** The valid virtual session, its last activity set to now. */
	Row virtualSession(String virtualSessionId) throws SQLException, SystemError {
		if (state(virtualSessionId) != VALID) {
			throw new SystemError("VIRTUAL_SESSION_TIMEOUT", virtualSessionId);
		}
		update("UPDATE VIRTUAL_SESSION SET LAST_ACTIVITY = ? WHERE VSID = ?", now(), virtualSessionId);
		return one("SELECT * FROM VIRTUAL_SESSION WHERE VSID = ?", virtualSessionId);
	}

	/**
	 * Identifies the sender of a user message (one whose header carries a virtual session): the
	 * session must be valid and the role of the header granted to its user. The session user
	 * (virtual session of zeros) speaks for its instance, or for the user whose virtual session
	 * the role parameter holds.
	 */
	void identify(Request in) throws SQLException, SystemError {
		if (in.virtualSessionId.isEmpty()) {
			return;
		}
		if (IHRSessionUser.VIRTUAL_SESSION_ID.equals(in.virtualSessionId)) {
			Row instance = instance(in);
			if (in.roleParameter.isEmpty()) {
				in.userId = in.applicationId;
				in.language = instance.chr("LANGUAGE");
				return;
			}
			Row session = virtualSession(in.roleParameter);
			in.userId = session.str("USER_ID");
			in.language = session.chr("LANGUAGE");
			return;
		}
		Row session = virtualSession(in.virtualSessionId);
		in.userId = session.str("USER_ID");
		in.language = session.chr("LANGUAGE");
		if (!in.roleTemplate.isEmpty() && one("SELECT 1 FROM USER_ROLE WHERE USER_ID = ? AND TEMPLATE = ? AND PARAMETER = ?",
				in.userId, in.roleTemplate, in.roleParameter) == null) {
			throw new SystemError("UNKNOWN_ROLE", in.roleTemplate + "(" + in.roleParameter + ")", in.userId);
		}
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}
}
