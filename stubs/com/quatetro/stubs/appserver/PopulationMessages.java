/*
 * Stand-in application server (stubs/), not project code: its answers to the population messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.MessageDescription;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Populations that the users store (user messages of the "*T" process): store, select and store,
 * count, list and delete. A population belongs to its user; its header is a POPULATION row and its
 * dossiers are TP30 rows in rank order (RGDOSS from 1), which the client reads back with its own
 * selection (HRSelection.load). The selections of the client run on the dossier tables.
 */
final class PopulationMessages {

	/** Action of a store request (HRMsgStorePopulation.Action). */
	private static final int CREATE = 0;

	private static final String SUCCESS = "00";

	/** Return codes of store and select-and-store: the id is taken, or unknown (update) or blank. */
	private static final String ID_ALREADY_USED = "01";

	private static final String INVALID_ID = "02";

	/** Return code of delete: the user has no population of that id. */
	private static final String UNKNOWN_ID = "01";

	/** The most populations a list reply holds (2 digits). */
	private static final int LIST_LIMIT = 99;

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_STORE_POPULATION.getCode(), this::store);
		handlers.put(MessageDescription.S_SELECT_AND_STORE_POPULATION.getCode(), this::selectAndStore);
		handlers.put(MessageDescription.S_COUNT_POPULATION.getCode(), this::count);
		handlers.put(MessageDescription.S_LIST_POPULATIONS.getCode(), this::list);
		handlers.put(MessageDescription.S_DELETE_POPULATION.getCode(), this::delete);
	}

	/**
	 * Creates or replaces a population from the dossiers of the request and those of its SQL
	 * condition; answers with the time it was stored, or the return code of a refused id.
	 */
	private void store(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		int action = in.in.readUnsignedInteger(1);
		String populationId = in.in.readString(19);
		String dataStructure = in.in.readString(2);
		String dossierType = in.in.readString(3);
		String label = in.in.readString(36);
		List<Integer> dossiers = new ArrayList<Integer>();
		for (int i = in.in.readUnsignedInteger(6); i > 0; i--) {
			Integer nudoss = in.in.readUnsignedInteger(9);
			if (!dossiers.contains(nudoss)) {
				dossiers.add(nudoss);
			}
		}
		String condition = in.in.readVariableString(4);
		if (!condition.isEmpty()) {
			for (Integer nudoss : select(db, condition)) {
				if (!dossiers.contains(nudoss)) {
					dossiers.add(nudoss);
				}
			}
		}
		out.writeString(MessageDescription.R_STORE_POPULATION.getCode());
		String code = save(in, db, action, populationId, dataStructure, dossierType, label, dossiers);
		out.writeString(code);
		if (SUCCESS.equals(code)) {
			out.writeTimestamp(stored(in, db, populationId));
		} else {
			out.writeString(populationId, 19);
		}
	}

	/**
	 * Runs the selection, keeps the window of its dossiers (first counted from 1) and stores them
	 * as the population; answers with the time it was stored and its dossier count.
	 */
	private void selectAndStore(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		int first = in.in.readUnsignedInteger(5);
		int max = in.in.readUnsignedInteger(5);
		in.in.readUnsignedInteger(4); // seconds: the selection runs within them below
		int action = in.in.readUnsignedInteger(1);
		String dataStructure = in.in.readString(2);
		String populationId = in.in.readString(19);
		in.in.readString(8); // activity: the stand-in has no activity restricting the dossiers
		String dossierType = in.in.readString(3);
		String label = in.in.readString(36);
		List<Integer> selected = select(db, in.in.readVariableString(4));
		List<Integer> dossiers = selected.subList(Math.min(first - 1, selected.size()), Math.min(first - 1 + max, selected.size()));
		out.writeString(MessageDescription.R_SELECT_AND_STORE_POPULATION.getCode());
		String code = save(in, db, action, populationId, dataStructure, dossierType, label, dossiers);
		out.writeString(code);
		if (SUCCESS.equals(code)) {
			out.writeTimestamp(stored(in, db, populationId));
			out.writeUnsignedInteger(dossiers.size(), 5);
		} else {
			out.writeString(populationId, 19);
		}
	}

	/**
	 * The dossiers of the SQL statement, or of the stored population, or of the statement among
	 * those of the population when both are given.
	 */
	private void count(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		in.in.readString(2); // data structure: the statement or the population names the dossiers
		String populationId = in.in.readString(20);
		in.in.readString(8); // activity: the stand-in has no activity restricting the dossiers
		String sql = in.in.readVariableString(4);
		List<Integer> members = null;
		if (!populationId.isEmpty()) {
			if (db.one("SELECT 1 FROM POPULATION WHERE USER_ID = ? AND POPULATION_ID = ?", in.userId, populationId) == null) {
				throw new SystemError("UNKNOWN_POPULATION", populationId, in.userId);
			}
			members = new ArrayList<Integer>();
			for (Db.Row row : db.all("SELECT NUDOSS FROM TP30 WHERE USERID = ? AND POPLID = ?", in.userId, populationId)) {
				members.add(row.num("NUDOSS"));
			}
		}
		List<Integer> dossiers = sql.isEmpty() ? members : select(db, sql);
		if (!sql.isEmpty() && members != null) {
			dossiers.retainAll(members);
		}
		out.writeString(MessageDescription.R_COUNT_POPULATION.getCode());
		out.writeUnsignedInteger(dossiers.size(), 8);
	}

	/** The user's populations of a data structure (and of a dossier type, when one is given). */
	private void list(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		String dataStructure = in.in.readString(2);
		String dossierType = in.in.readString(3);
		List<Db.Row> populations = db.all("SELECT P.*, (SELECT COUNT(*) FROM TP30 T WHERE T.USERID = P.USER_ID "
				+ "AND T.POPLID = P.POPULATION_ID) AS DOSSIER_COUNT FROM POPULATION P WHERE P.USER_ID = ? AND P.DATA_STRUCTURE = ? "
				+ "AND (? = '' OR P.DOSSIER_TYPE = ?) ORDER BY P.POPULATION_ID LIMIT " + LIST_LIMIT,
				in.userId, dataStructure, dossierType, dossierType);
		out.writeString(MessageDescription.R_LIST_POPULATIONS.getCode());
		out.writeUnsignedInteger(populations.size(), 2);
		for (Db.Row population : populations) {
			out.writeString(population.str("DATA_STRUCTURE"), 2);
			out.writeString(population.str("DOSSIER_TYPE"), 3);
			out.writeString(population.str("LABEL"), 36);
			out.writeString(population.str("POPULATION_ID"), 19);
			out.writeTimestamp(population.ts("STORED"));
			out.writeUnsignedInteger(population.num("DOSSIER_COUNT"), 5);
			out.writeString(population.str("ROLE_TEMPLATE"), 20);
			out.writeString(population.str("ROLE_PARAMETER"), 64);
		}
	}

	private void delete(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		String populationId = in.in.readString(19);
		db.update("DELETE FROM TP30 WHERE USERID = ? AND POPLID = ?", in.userId, populationId);
		int deleted = db.update("DELETE FROM POPULATION WHERE USER_ID = ? AND POPULATION_ID = ?", in.userId, populationId);
		out.writeString(MessageDescription.R_DELETE_POPULATION.getCode());
		if (deleted > 0) {
			out.writeString(SUCCESS);
		} else {
			out.writeString(UNKNOWN_ID);
			out.writeString(populationId, 19);
		}
	}

	/**
	 * Creates the population (its id must be new to the user) or replaces an existing one, with
	 * the role of the request; returns the return code of the reply.
	 */
	private String save(Request in, Db db, int action, String populationId, String dataStructure, String dossierType,
			String label, List<Integer> dossiers) throws SQLException {
		if (StringUtils.isBlank(populationId)) {
			return INVALID_ID;
		}
		boolean exists = db.one("SELECT 1 FROM POPULATION WHERE USER_ID = ? AND POPULATION_ID = ?", in.userId, populationId) != null;
		if (action == CREATE && exists) {
			return ID_ALREADY_USED;
		}
		if (action != CREATE && !exists) {
			return INVALID_ID;
		}
		db.update("DELETE FROM TP30 WHERE USERID = ? AND POPLID = ?", in.userId, populationId);
		db.update("DELETE FROM POPULATION WHERE USER_ID = ? AND POPULATION_ID = ?", in.userId, populationId);
		db.update("INSERT INTO POPULATION (USER_ID, POPULATION_ID, DATA_STRUCTURE, DOSSIER_TYPE, LABEL, STORED, ROLE_TEMPLATE, "
				+ "ROLE_PARAMETER) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", in.userId, populationId, dataStructure, dossierType, label,
				Db.now(), in.roleTemplate, in.roleParameter);
		for (int i = 0; i < dossiers.size(); i++) {
			db.update("INSERT INTO TP30 (USERID, POPLID, RGDOSS, NUDOSS) VALUES (?, ?, ?, ?)", in.userId, populationId, i + 1,
					dossiers.get(i));
		}
		return SUCCESS;
	}

	private static Timestamp stored(Request in, Db db, String populationId) throws SQLException {
		return db.one("SELECT STORED FROM POPULATION WHERE USER_ID = ? AND POPULATION_ID = ?", in.userId, populationId).ts("STORED");
	}

	/** The dossiers of a selection of the client; a statement the database refuses gets a system error. */
	private static List<Integer> select(Db db, String sql) throws SQLException, SystemError {
		try {
			return ClientSql.nudosses(db, sql);
		} catch (SQLException e) {
			throw new SystemError("SQL_ERROR", e.getErrorCode(), e.getMessage());
		}
	}
}
