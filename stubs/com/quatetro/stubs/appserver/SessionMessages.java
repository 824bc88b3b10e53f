/*
 * Stand-in application server (stubs/), not project code: its answers to the session messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.DispatcherServices;
import com.quatetro.openhr.msg.MessageDescription;
import com.quatetro.openhr.security.Authentication;
import com.quatetro.openhr.security.Login;
import com.quatetro.openhr.security.NewPasswordCredential;
import com.quatetro.openhr.security.PasswordCredential;
import com.quatetro.openhr.security.UserDescription;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Instances, users and their virtual sessions, roles and conversations.
 */
final class SessionMessages {

	private static final String DISPATCHER = MessageDescription.R_DISPATCHER.getCode();

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_OPEN_INSTANCE.getCode(), this::openInstance);
		handlers.put(MessageDescription.S_REFRESH_INSTANCE.getCode(), this::refreshInstance);
		handlers.put(MessageDescription.S_CLOSE_INSTANCE.getCode(), this::closeInstance);
		handlers.put(MessageDescription.S_CHECK_VIRTUAL_SESSIONS.getCode(), this::checkVirtualSessions);
		handlers.put(DISPATCHER + DispatcherServices.LOGIN, this::login);
		handlers.put(DISPATCHER + DispatcherServices.LOGOUT, this::logout);
		handlers.put(MessageDescription.S_GET_USER_DESCRIPTION.getCode(), this::userDescription);
		handlers.put(MessageDescription.S_GET_ROLES.getCode(), this::roles);
		handlers.put(MessageDescription.S_GET_ROLE_ATTRIBUTES.getCode(), this::roleAttributes);
		handlers.put(MessageDescription.S_OPEN_CONVERSATION.getCode(), this::openConversation);
		handlers.put(MessageDescription.S_CLOSE_CONVERSATION.getCode(), this::closeConversation);
	}

	/**
	 * Opens an instance of the given application, or of a new stand-alone application (an id
	 * starting with '*') when none is given. An instance the client left open is closed first.
	 */
	private void openInstance(Request in, Reply out, Db db) throws Exception {
		char language = in.in.readChar();
		in.in.readBoolean(); // debug mode: this server traces nothing
		String applicationId = in.in.readString(12);
		String previousApplicationId = in.in.readString(13);
		String previousInstanceId = in.in.readString(4);
		List<String> processes = readProcesses(in);
		if (!previousApplicationId.isEmpty() && !previousInstanceId.isEmpty()) {
			close(db, previousApplicationId, previousInstanceId);
		}
		if (applicationId.isEmpty()) {
			applicationId = String.format("*%012d", db.one("SELECT NEXT VALUE FOR APPLICATION_SEQ AS N").num("N"));
		}
		String instanceId = String.format("%04d", db.one("SELECT COALESCE(MAX(CAST(INSTANCE_ID AS INT)), 0) + 1 AS N "
				+ "FROM INSTANCE WHERE APPLICATION_ID = ?", applicationId).num("N"));
		db.update("INSERT INTO INSTANCE (APPLICATION_ID, INSTANCE_ID, LANGUAGE, OPENED) VALUES (?, ?, ?, ?)", applicationId,
				instanceId, String.valueOf(language != ' ' ? language : db.platform().chr("LANGUAGE")), Db.now());
		out.writeString(MessageDescription.R_OPEN_INSTANCE.getCode());
		out.writeString(applicationId, 13);
		out.writeString(instanceId, 4);
		writeInstanceState(out, db, processes);
	}

	private void refreshInstance(Request in, Reply out, Db db) throws Exception {
		db.instance(in);
		List<String> processes = readProcesses(in);
		out.writeString(MessageDescription.R_REFRESH_INSTANCE.getCode());
		writeInstanceState(out, db, processes);
	}

	private void closeInstance(Request in, Reply out, Db db) throws Exception {
		db.instance(in);
		close(db, in.applicationId, in.instanceId);
		out.writeString(MessageDescription.R_CLOSE_INSTANCE.getCode());
	}

	/** Closes the instance and ends the virtual sessions opened through it. */
	private static void close(Db db, String applicationId, String instanceId) throws Exception {
		db.update("DELETE FROM CONVERSATION WHERE VSID IN "
				+ "(SELECT VSID FROM VIRTUAL_SESSION WHERE APPLICATION_ID = ? AND INSTANCE_ID = ?)", applicationId, instanceId);
		db.update("DELETE FROM VIRTUAL_SESSION WHERE APPLICATION_ID = ? AND INSTANCE_ID = ?", applicationId, instanceId);
		db.update("UPDATE INSTANCE SET CLOSED = ? WHERE APPLICATION_ID = ? AND INSTANCE_ID = ? AND CLOSED IS NULL", Db.now(),
				applicationId, instanceId);
	}

	/** The process names of an open or refresh request: a 4-digit count, then 5 characters each. */
	private static List<String> readProcesses(Request in) throws IOException {
		List<String> processes = new ArrayList<String>();
		for (int i = in.in.readUnsignedInteger(4); i > 0; i--) {
			processes.add(in.in.readString(5));
		}
		return processes;
	}

	/**
	 * Platform, dictionary timestamp, the requested processes that exist, then the database: what
	 * both the open and the refresh replies carry.
	 */
	private static void writeInstanceState(Reply out, Db db, List<String> processes) throws Exception {
		Db.Row platform = db.platform();
		out.writeString(platform.str("NAME"), 8);
		out.writeTimestamp(platform.ts("DICTIONARY_TIMESTAMP"));
		List<Db.Row> rows = new ArrayList<Db.Row>();
		for (String name : processes) {
			Db.Row process = db.one("SELECT * FROM PROCESS WHERE NAME = ?", name);
			if (process != null) {
				rows.add(process);
			}
		}
		out.writeUnsignedInteger(rows.size(), 4);
		for (Db.Row process : rows) {
			out.writeString(process.str("DATA_STRUCTURE"), 2);
			out.writeString(process.str("TRANSACTION_CODE"), 8);
			out.writeString(process.str("EXECUTABLE"), 8);
			out.writeString(process.str("NAME"), 5);
		}
		out.writeChar(platform.chr("DATABASE_ID"));
		out.writeString(platform.str("DESIGN_VERSION"), 4);
		out.writeString(platform.str("QUOTE"), 5);
		out.writeChar(platform.chr("DECIMAL_SEPARATOR"));
	}

	private void checkVirtualSessions(Request in, Reply out, Db db) throws Exception {
		List<String> sessions = new ArrayList<String>();
		for (int i = in.in.readUnsignedInteger(4); i > 0; i--) {
			sessions.add(in.in.readString(64));
		}
		out.writeString(MessageDescription.R_CHECK_VIRTUAL_SESSIONS.getCode());
		out.writeUnsignedInteger(sessions.size(), 4);
		for (String session : sessions) {
			out.writeString(session, 64);
			out.writeUnsignedInteger(db.state(session), 1);
		}
	}

	/**
	 * Checks the login and password of the serialized user description (and sets the new password
	 * it may carry); on success opens a virtual session on the instance of the request.
	 */
	private void login(Request in, Reply out, Db db) throws Exception {
		Db.Row instance = db.instance(in);
		in.in.readString(20); // login module hint: this server has a single login module
		UserDescription description = (UserDescription) in.in.readSerializable(6);
		int precision = in.in.readUnsignedInteger(1);
		char language = in.in.readChar();
		String password = null;
		for (Object credential : description.getCredentials(PasswordCredential.class)) {
			password = ((PasswordCredential) credential).getPassword();
		}
		Db.Row user = db.one("SELECT * FROM APP_USER WHERE LOGIN_ID = ? AND PASSWORD_HASH = HASH('SHA-256', ?)",
				description.getLoginId(), password);
		out.writeString(DISPATCHER);
		if (user == null) {
			String code = Authentication.ERROR_CODE_INVALID_USER_OR_PASSWORD;
			out.writeString(Login.FAILURE_VALUE);
			out.writeUnsignedInteger(1, 2);
			out.writeString(code, 6);
			out.writeVariableString(db.text(code, language != ' ' ? language : instance.chr("LANGUAGE"), description.getLoginId()), 3);
			return;
		}
		for (Object credential : description.getCredentials(NewPasswordCredential.class)) {
			db.update("UPDATE APP_USER SET PASSWORD_HASH = HASH('SHA-256', ?) WHERE LOGIN_ID = ?",
					((NewPasswordCredential) credential).getNewPassword(), description.getLoginId());
		}
		String virtualSessionId = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").toUpperCase();
		Timestamp now = Db.now();
		db.update("INSERT INTO VIRTUAL_SESSION (VSID, USER_ID, APPLICATION_ID, INSTANCE_ID, LANGUAGE, CONNECTED, LAST_ACTIVITY) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", virtualSessionId, user.str("USER_ID"), in.applicationId, in.instanceId,
				String.valueOf(language != ' ' ? language : user.chr("LANGUAGE")), now, now);
		Db.Row session = db.one("SELECT * FROM VIRTUAL_SESSION WHERE VSID = ?", virtualSessionId);
		out.writeString(Login.SUCCESS_VALUE);
		out.writeString(virtualSessionId, 64);
		out.writeString(user.str("USER_ID"), 25);
		out.writeString(user.str("LABEL"), 100);
		out.writeChar(session.chr("LANGUAGE"));
		out.writeString(user.str("PGP"), 9);
		out.writeTimestamp(session.ts("CONNECTED"));
		out.writeTimestamp(session.ts("LAST_ACTIVITY"));
		out.writeString(user.str("DOSSIER_DATA_STRUCTURE"), 2);
		out.writeUnsignedInteger(user.num("DOSSIER_NUDOSS"), 9);
		out.writeVariableString(user.str("BUFFER"), 8);
		writeRoles(out, db, user.str("USER_ID"), precision);
	}

	private void logout(Request in, Reply out, Db db) throws Exception {
		in.in.readString(20);
		String virtualSessionId = in.in.readString(64);
		db.update("DELETE FROM CONVERSATION WHERE VSID = ?", virtualSessionId);
		int ended = db.update("DELETE FROM VIRTUAL_SESSION WHERE VSID = ?", virtualSessionId);
		out.writeString(DISPATCHER);
		out.writeString(ended > 0 ? "00" : "01");
	}

	private void userDescription(Request in, Reply out, Db db) throws Exception {
		String virtualSessionId = in.in.readString(64);
		out.writeString(MessageDescription.R_GET_USER_DESCRIPTION.getCode());
		if (db.state(virtualSessionId) != Db.VALID) {
			out.writeString("01");
			return;
		}
		Db.Row session = db.virtualSession(virtualSessionId);
		Db.Row user = db.one("SELECT * FROM APP_USER WHERE USER_ID = ?", session.str("USER_ID"));
		out.writeString("00");
		out.writeString(virtualSessionId, 64);
		out.writeString(user.str("USER_ID"), 25);
		out.writeString(user.str("LABEL"), 100);
		out.writeChar(session.chr("LANGUAGE"));
		out.writeString(user.str("PGP"), 9);
		out.writeBoolean(user.bool("INTERNAL"));
		out.writeTimestamp(session.ts("CONNECTED"));
		out.writeTimestamp(session.ts("LAST_ACTIVITY"));
		out.writeUnsignedInteger(user.num("DOSSIER_NUDOSS"), 9);
		out.writeString(user.str("DOSSIER_DATA_STRUCTURE"), 2);
		out.writeVariableString(user.str("BUFFER"), 8);
	}

	private void roles(Request in, Reply out, Db db) throws Exception {
		String virtualSessionId = in.in.readString(64);
		int precision = in.in.readUnsignedInteger(1);
		out.writeString(MessageDescription.R_GET_ROLES.getCode());
		if (db.state(virtualSessionId) != Db.VALID) {
			out.writeString("01");
			return;
		}
		out.writeString("00");
		writeRoles(out, db, db.virtualSession(virtualSessionId).str("USER_ID"), precision);
	}

	private void roleAttributes(Request in, Reply out, Db db) throws Exception {
		String virtualSessionId = in.in.readString(64);
		String template = in.in.readString(20);
		String parameter = in.in.readString(64);
		int precision = in.in.readUnsignedInteger(1);
		Db.Row role = db.state(virtualSessionId) != Db.VALID ? null : db.one(
				"SELECT * FROM USER_ROLE WHERE USER_ID = ? AND TEMPLATE = ? AND PARAMETER = ?",
				db.virtualSession(virtualSessionId).str("USER_ID"), template, parameter);
		out.writeString(MessageDescription.R_GET_ROLE_ATTRIBUTES.getCode());
		if (role == null) {
			out.writeString("01");
			return;
		}
		out.writeString("00");
		out.writeString(role.str("TEMPLATE"), 20);
		out.writeString(role.str("PARAMETER"), 64);
		// Delegated: received, lent or given
		out.writeBoolean("IOX".indexOf(role.chr("DELEGATION")) >= 0);
		out.writeString(role.str("OWNER"), 25);
		writeOptionalZone(out, role, precision);
	}

	/** The user's roles: a 3-digit count, then one record each, as HRRoleImpl reads it. */
	private static void writeRoles(Reply out, Db db, String userId, int precision) throws Exception {
		List<Db.Row> roles = db.all("SELECT * FROM USER_ROLE WHERE USER_ID = ? ORDER BY TEMPLATE, PARAMETER", userId);
		out.writeUnsignedInteger(roles.size(), 3);
		for (Db.Row role : roles) {
			out.writeString(role.str("TEMPLATE"), 20);
			out.writeString(role.str("PARAMETER"), 64);
			out.writeChar(role.chr("DELEGATION"));
			out.writeString(role.str("OWNER"), 25);
			writeOptionalZone(out, role, precision);
		}
	}

	/**
	 * The optional zone of a role, its 4-digit length first: the publishing timestamp, then by
	 * precision level nudoss, PGP and localization (2), skipped activities (3), label (4),
	 * customer and super user flag (5).
	 */
	private static void writeOptionalZone(Reply out, Db.Row role, int precision) throws IOException {
		Reply zone = new Reply();
		zone.writeTimestamp(role.ts("PUBLISHED"));
		if (precision >= 2) {
			zone.writeUnsignedInteger(role.num("NUDOSS"), 9);
			zone.writeUnsignedInteger(role.num("PGP"), 9);
			zone.writeString(role.str("LOCALIZATION"), 2);
		}
		if (precision >= 3) {
			String activities = role.str("SKIPPED_ACTIVITIES").trim();
			String[] skipped = activities.isEmpty() ? new String[0] : activities.split("\\s+");
			zone.writeUnsignedInteger(skipped.length, 4);
			for (String activity : skipped) {
				zone.writeString(activity, 8);
			}
		}
		if (precision >= 4) {
			zone.writeString(role.str("LABEL"), 100);
		}
		if (precision >= 5) {
			zone.writeString(role.str("CUSTOMER_ID"), 3);
			zone.writeChar(role.bool("SUPER_USER") ? 'Y' : 'N');
		}
		out.writeUnsignedInteger(zone.length(), 4);
		out.writeString(zone.toString());
	}

	private void openConversation(Request in, Reply out, Db db) throws Exception {
		Db.Row session = db.virtualSession(in.in.readString(64));
		int number = session.num("LAST_CONVERSATION") + 1;
		db.update("UPDATE VIRTUAL_SESSION SET LAST_CONVERSATION = ? WHERE VSID = ?", number, session.str("VSID"));
		db.update("INSERT INTO CONVERSATION (VSID, NUMBER) VALUES (?, ?)", session.str("VSID"), String.format("%04d", number));
		out.writeString(MessageDescription.R_OPEN_CONVERSATION.getCode());
		out.writeString(session.str("VSID"), 64);
		out.writeString(session.str("APPLICATION_ID"), 13);
		out.writeString(String.format("%04d", number), 4);
	}

	/** A user message: its header names the virtual session and the conversation. */
	private void closeConversation(Request in, Reply out, Db db) throws Exception {
		int closed = db.update("DELETE FROM CONVERSATION WHERE VSID = ? AND NUMBER = ?", in.virtualSessionId, in.conversation);
		out.writeString(MessageDescription.R_CLOSE_CONVERSATION.getCode());
		out.writeString(closed > 0 ? "00" : "01");
	}
}
