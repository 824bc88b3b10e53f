/*
 * Stand-in application server (stubs/), not project code: its answers to the user data messages.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.MessageDescription;

import java.util.List;
import java.util.Map;

/**
 * The persistent data of users (user messages of the "*T" process): elements named by type and
 * name, with attributes and a content, kept per user.
 */
final class UserDataMessages {

	/** Action of an element in a set request: blank stores it, "1" deletes it. */
	private static final char DELETE = '1';

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(MessageDescription.S_GET_USER_PERSISTENT_DATA.getCode(), this::getData);
		handlers.put(MessageDescription.S_SET_USER_PERSISTENT_DATA.getCode(), this::setData);
	}

	/** The elements asked for that the user has, each with its attributes and content. */
	private void getData(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		Reply elements = new Reply();
		int count = 0;
		for (int i = in.in.readUnsignedInteger(5); i > 0; i--) {
			String type = in.in.readString(8);
			String name = in.in.readString(254);
			Db.Row element = db.one("SELECT CONTENT FROM USER_DATA WHERE USER_ID = ? AND TYPE = ? AND NAME = ?", in.userId, type, name);
			if (element == null) {
				continue;
			}
			count++;
			elements.writeString(type, 8);
			elements.writeString(name, 254);
			List<Db.Row> attributes = db.all("SELECT ATTRIBUTE, ATTRIBUTE_VALUE FROM USER_DATA_ATTRIBUTE "
					+ "WHERE USER_ID = ? AND TYPE = ? AND NAME = ? ORDER BY ATTRIBUTE", in.userId, type, name);
			elements.writeUnsignedInteger(attributes.size(), 5);
			for (Db.Row attribute : attributes) {
				elements.writeString(attribute.str("ATTRIBUTE"), 50);
				elements.writeString(attribute.str("ATTRIBUTE_VALUE"), 254);
			}
			elements.writeVariableString(element.str("CONTENT"), 8);
		}
		out.writeString(MessageDescription.R_GET_USER_PERSISTENT_DATA.getCode());
		out.writeUnsignedInteger(count, 5);
		out.writeString(elements.toString());
	}

	/**
	 * Stores or deletes each element; its return code is "00", or "01" for the deletion of an
	 * element the user doesn't have.
	 */
	private void setData(Request in, Reply out, Db db) throws Exception {
		in.readAttributes();
		int count = in.in.readUnsignedInteger(5);
		out.writeString(MessageDescription.R_SET_USER_PERSISTENT_DATA.getCode());
		out.writeUnsignedInteger(count, 5);
		for (int i = 0; i < count; i++) {
			String type = in.in.readString(8);
			String name = in.in.readString(254);
			char action = in.in.readChar();
			db.update("DELETE FROM USER_DATA_ATTRIBUTE WHERE USER_ID = ? AND TYPE = ? AND NAME = ?", in.userId, type, name);
			int deleted = db.update("DELETE FROM USER_DATA WHERE USER_ID = ? AND TYPE = ? AND NAME = ?", in.userId, type, name);
			if (action != DELETE) {
				db.update("INSERT INTO USER_DATA (USER_ID, TYPE, NAME) VALUES (?, ?, ?)", in.userId, type, name);
			}
			for (int j = in.in.readUnsignedInteger(5); j > 0; j--) {
				String attribute = in.in.readString(50);
				String value = in.in.readString(254);
				if (action != DELETE) {
					db.update("INSERT INTO USER_DATA_ATTRIBUTE (USER_ID, TYPE, NAME, ATTRIBUTE, ATTRIBUTE_VALUE) VALUES (?, ?, ?, ?, ?)",
							in.userId, type, name, attribute, value);
				}
			}
			String content = in.in.readVariableString(8);
			if (action != DELETE) {
				db.update("UPDATE USER_DATA SET CONTENT = ? WHERE USER_ID = ? AND TYPE = ? AND NAME = ?", content, in.userId, type, name);
			}
			out.writeString(type, 8);
			out.writeString(name, 254);
			out.writeString(action == DELETE && deleted == 0 ? "01" : "00");
		}
	}
}
