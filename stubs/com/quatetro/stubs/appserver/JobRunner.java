/*
 * Stand-in application server (stubs/), not project code: runs the job dossiers submitted to it.
 */
package com.quatetro.stubs.appserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.h2.api.Trigger;

/**
 * The batch side of job dossiers (ZO) in the stand-in server: trigger ZO_SUBMISSION of the data
 * set (stubs/appserver.sql) calls it before each update of a submission (ZO1S). When a request
 * becomes submitted (TESOUD from anything else to "1", as HRJobDossier.submit commits it), TISOUD
 * takes the time of the submission and the request waits in JOB_SUBMISSION; once the whole commit
 * is applied (its other sections come after 1S), runSubmitted runs the job: a result dossier is
 * created (00 copied with TISOUM and TISOUD set, 1S copied, 2O pointing back at the request),
 * and each activated expected output (3P) gives an output file on the archive volume and its 3Q
 * occurrence. The file lists the report, the output, the submission and the request's parameters
 * (5Q), one "name;value" line each.
 */
public class JobRunner implements Trigger {

	/** The submission flag of a submitted request. */
	private static final String SUBMITTED = "1";

	/** The columns of ZO1S, in their order in a row. */
	private final List<String> columns = new ArrayList<String>();

	@Override
	public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type)
			throws SQLException {
		try (ResultSet rs = conn.getMetaData().getColumns(null, schemaName, tableName, null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
	}

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		int flag = columns.indexOf("TESOUD");
		if (SUBMITTED.equals(oldRow[flag]) || !SUBMITTED.equals(newRow[flag])) {
			return;
		}
		int request = ((Number) newRow[columns.indexOf("NUDOSS")]).intValue();
		Timestamp submitted = Db.now();
		// A result is keyed by its request id and its time: a second submission within the same second takes the next one
		while (new Db(conn, 0).one("SELECT 1 FROM ZO00 R, ZO00 Q WHERE Q.NUDOSS = ? AND R.IDREQU = Q.IDREQU AND R.TISOUM = ?",
				request, submitted) != null) {
			submitted = new Timestamp(submitted.getTime() + 1000);
		}
		newRow[columns.indexOf("TISOUD")] = submitted;
		new Db(conn, 0).update("INSERT INTO JOB_SUBMISSION (NUDOSS, SUBMITTED) VALUES (?, ?)", request, submitted);
	}

	/**
	 * Runs the jobs of the requests that the commit under way on db submitted, once all its rows
	 * are applied, and takes them out of JOB_SUBMISSION.
	 */
	static void runSubmitted(Db db) throws SQLException, IOException {
		for (Db.Row submission : db.all("SELECT NUDOSS, SUBMITTED FROM JOB_SUBMISSION")) {
			run(db, submission.num("NUDOSS"), submission.ts("SUBMITTED"));
			db.update("DELETE FROM JOB_SUBMISSION WHERE NUDOSS = ?", submission.num("NUDOSS"));
		}
	}

	/** Creates the result dossier of the request and writes its output files. */
	private static void run(Db db, int request, Timestamp submitted) throws SQLException, IOException {
		Db.Row job = db.one("SELECT * FROM ZO00 WHERE NUDOSS = ?", request);
		int result = ((Number) db.one("SELECT NEXT VALUE FOR NUDOSS_SEQ AS N").get("N")).intValue();
		List<String> names = new ArrayList<String>(job.keySet());
		List<Object> values = new ArrayList<Object>(job.values());
		values.set(names.indexOf("NUDOSS"), result);
		values.set(names.indexOf("TISOUM"), submitted);
		values.set(names.indexOf("TISOUD"), submitted);
		insert(db, "ZO00", names, values);
		Db.Row submission = db.one("SELECT * FROM ZO1S WHERE NUDOSS = ?", request);
		submission.put("NUDOSS", result);
		insert(db, "ZO1S", new ArrayList<String>(submission.keySet()), new ArrayList<Object>(submission.values()));
		db.update("INSERT INTO ZO2O (NUDOSS, NULIGN, NUDORI) VALUES (?, 0, ?)", result, request);
		Db.Row volume = db.one("SELECT * FROM ARCHIVE_VOLUME ORDER BY NAME");
		String folder = job.str("IDREQU") + "/" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(submitted);
		List<Db.Row> parameters = db.all("SELECT NAME, \"VALUE\" FROM ZO5Q WHERE NUDOSS = ? ORDER BY NULIGN", request);
		int line = 0;
		for (Db.Row output : db.all("SELECT * FROM ZO3P WHERE NUDOSS = ? AND TEACTS = ? ORDER BY NULIGN", request, SUBMITTED)) {
			String path = folder + "/" + output.str("NUMOUT") + "." + extension(output.str("TYPOUT"));
			StringBuilder content = new StringBuilder();
			content.append("REPORT;").append(output.str("CDETAT")).append('\n');
			content.append("OUTPUT;").append(output.str("NUMOUT")).append(';').append(output.str("LIETAT")).append('\n');
			content.append("SUBMITTED;").append(submitted).append('\n');
			for (Db.Row parameter : parameters) {
				content.append(parameter.str("NAME")).append(';').append(parameter.str("VALUE")).append('\n');
			}
			File file = new File(volume.str("DIRECTORY"), path);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
			db.update("INSERT INTO ZO3Q (NUDOSS, NULIGN, NUMOUT, CDETAT, RGETAT, CDFORS, TYPOUT, CDLANU, CDVOCA, LIETAT, CMPARC, "
					+ "IDDIAG, URLSTO, CDPHAS, CDOBCT, USERID, ROLMOD, ROLVAL) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					result, ++line, output.str("NUMOUT"), output.str("CDETAT"), output.str("RGETAT"), output.str("CDFORS"),
					output.str("TYPOUT"), output.str("CDLANU"), output.str("CDVOCA"), output.str("LIETAT"), output.str("CMPARC"),
					job.str("IDDIAG"), "archive://" + volume.str("NAME") + "/" + path, job.str("CDPHAS"), job.str("CDELMT"),
					job.str("USERID"), job.str("ROLMOD"), job.str("ROLVAL"));
		}
		db.update("INSERT INTO DOSSIER_UPDATE (STRUCTURE, NUDOSS, UPDATED) VALUES ('ZO', ?, ?)", result, submitted);
	}

	private static void insert(Db db, String table, List<String> names, List<Object> values) throws SQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
		StringBuilder marks = new StringBuilder();
		for (String name : names) {
			sql.append(marks.length() > 0 ? ", " : "").append('"').append(name).append('"');
			marks.append(marks.length() > 0 ? ", ?" : "?");
		}
		db.update(sql.append(") VALUES (").append(marks).append(')').toString(), values.toArray());
	}

	/** The file extension of an output type (ZO3P.OUTPUT_TYPE_*). */
	private static String extension(String outputType) {
		switch (outputType == null ? "" : outputType) {
		case "CSV":
			return "csv";
		case "HTM":
		case "OHT":
			return "html";
		case "FO":
		case "OFO":
			return "pdf";
		case "SLK":
			return "slk";
		default:
			return "txt";
		}
	}
}
