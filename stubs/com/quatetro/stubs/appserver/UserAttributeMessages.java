/*
 * Stand-in application server (stubs/), not project code: its answers to the user attribute messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.MessageDescription;

import java.util.Map;

/**
 * The attributes of a virtual session that its user may change: the language (user language
 * switch, fix MODUSRLG), which the client sends only when the server's fix list reports that fix.
 */
final class UserAttributeMessages {

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_SET_USER_ATTRIBUTES.getCode(), this::setAttributes);
	}

	/**
	 * Sets the language of the virtual session: "00", or "99" and the error's text when the
	 * language is not one of the platform's.
	 */
	private void setAttributes(Request in, Reply out, Db db) throws Exception {
		db.instance(in);
		Db.Row session = db.virtualSession(in.in.readString(64));
		String language = in.in.readString(1, false);
		out.writeString(MessageDescription.R_SET_USER_ATTRIBUTES.getCode());
		if (db.one("SELECT 1 FROM LANGUAGE WHERE CODE = ?", language) == null) {
			out.writeString("99");
			out.writeVariableString(Reply.fit(db.text("UNKNOWN_LANGUAGE", session.chr("LANGUAGE"), language), 999), 3);
			return;
		}
		db.update("UPDATE VIRTUAL_SESSION SET LANGUAGE = ? WHERE VSID = ?", language, session.str("VSID"));
		out.writeString("00");
	}
}
