/*
 * Stand-in application server (stubs/), not project code: its answers to the fix lists.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.DispatcherServices;
import com.quatetro.openhr.msg.MessageDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fix lists of the dispatcher ("<>" services *FIXBHR and *FIXMON): the server fixes and the
 * fixes of each program, with their presence, as SERVER_FIX and PROGRAM_FIX hold them.
 */
final class FixMessages {

	private static final String DISPATCHER = MessageDescription.R_DISPATCHER.getCode();

	/** Count of a server fix request that asks for the whole list. */
	private static final String WHOLE_LIST = "***";

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(DISPATCHER + DispatcherServices.GET_SERVER_FIXES, this::serverFixes);
		handlers.put(DISPATCHER + DispatcherServices.GET_PROGRAM_FIXES, this::programFixes);
	}

	/** The whole list, or the fixes asked for: a fix the server doesn't know is not present. */
	private void serverFixes(Request in, Reply out, Db db) throws Exception {
		String count = in.in.readString(3, false);
		List<Db.Row> fixes;
		if (WHOLE_LIST.equals(count)) {
			fixes = db.all("SELECT NAME, PRESENT FROM SERVER_FIX ORDER BY NAME");
		} else {
			fixes = new ArrayList<Db.Row>();
			for (int i = Integer.parseInt(count); i > 0; i--) {
				String name = in.in.readString(8);
				Db.Row fix = db.one("SELECT NAME, PRESENT FROM SERVER_FIX WHERE NAME = ?", name);
				if (fix == null) {
					fix = new Db.Row();
					fix.put("NAME", name);
				}
				fixes.add(fix);
			}
		}
		out.writeString(DISPATCHER);
		out.writeUnsignedInteger(fixes.size(), 3);
		for (Db.Row fix : fixes) {
			out.writeString(fix.str("NAME"), 8);
			out.writeBoolean(fix.bool("PRESENT"));
		}
	}

	/**
	 * Each program asked for, with its fixes: those of PROGRAM_FIX for a program that a process
	 * runs, none for a program the server doesn't know.
	 */
	private void programFixes(Request in, Reply out, Db db) throws Exception {
		db.instance(in);
		int count = in.in.readUnsignedInteger(3);
		out.writeString(DISPATCHER);
		out.writeUnsignedInteger(count, 3);
		for (int i = 0; i < count; i++) {
			String program = in.in.readString(8);
			List<Db.Row> fixes = db.all("SELECT NAME, PRESENT FROM PROGRAM_FIX "
					+ "WHERE EXISTS (SELECT 1 FROM PROCESS WHERE EXECUTABLE = ?) ORDER BY NAME", program);
			out.writeString(program, 8);
			out.writeUnsignedInteger(fixes.size(), 3);
			for (Db.Row fix : fixes) {
				out.writeString(fix.str("NAME"), 8);
				out.writeBoolean(fix.bool("PRESENT"));
			}
		}
	}
}
