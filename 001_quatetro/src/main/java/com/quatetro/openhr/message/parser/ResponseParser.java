package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Offers common methods for parsing OpenHR server response messages.
 */
public abstract class ResponseParser extends Parser {

	/**
	 * Tries to parse a set of error messages introduced by the ''97'' error
	 * code.<br/>
	 * If no error code is found, the reader is reset to the position it had
	 * when this method was called.
	 * 
	 * @throws IOException In case of I/O error
	 * @throws ParseException In case of parsing error
	 */
	protected void tryParseErrors() throws IOException, ParseException {
		// The mark limit of 2 covers exactly the two code characters read next, so reset can
		// return before them.
		getReader().mark(2);
		char[] code = new char[2];
		int n = getReader().read(code);
		// A short read (fewer than two characters, or -1 at end of stream) counts as no error
		// block.
		boolean errors = (2 == n) && "97".equals(new String(code));
		if (!errors) {
			getReader().reset();
			return;
		}
		parseErrorsWithoutCode();
	}
	
	/**
	 * Tries to parse notifications introduced by the ''MC'' notification
	 * code.<br/>
	 * If no notification code has been found, the reader is reset to the initial
	 * position (before the method has been called).
	 *  
	 * @throws IOException In case of I/O error
	 * @throws ParseException In case of parsing error
	 */
	protected void tryParseNotifications() throws IOException, ParseException {
		// Uses the parser's own mark and reset rather than the reader's directly, unlike the error
		// check above.
		mark(2);
		char[] code = new char[2];
		int n = getReader().read(code);
		boolean notifications = (2 == n) && "MC".equals(new String(code));
		if (!notifications) {
			reset();
			return;
		}
		parseNotificationsWithoutCode();
	}
	
	/**
	 * Parses a set of notifications, assuming that there is no notification
	 * code.
	 * 
	 * @throws IOException In case of I/O error
	 * @throws ParseException In case of parsing error
	 */
	protected void parseNotificationsWithoutCode() throws IOException, ParseException {
		// Each notification must be of type DI; any other type aborts the whole parse.
		int count = integer("notificationCount", 2);
		if (count > 0) {
			open("notifications");
			for (int i = 0; i < count; i++) {
				open("notification");
				string("length", 3);
				String type = string("type", 2);
				if (!"DI".equals(type)) {
					throw new ParseException("Unsupported notification type <" + type + ">");
				}
				string("dataStructure", 2);
				string("dataSection", 2);
				close();
			}
			close();
		}
	}
	
	/**
	 * Parses a set of errors, assuming that there is no error code.
	 * 
	 * @throws IOException In case of I/O error
	 * @throws ParseException In case of parsing error
	 */
	protected void parseErrorsWithoutCode() throws IOException, ParseException {
		int count;
		// A two-digit count such as "05" is parsed directly; a non-numeric value other than "**"
		// throws NumberFormatException.
		String value = string("errorCount1", 2);
		// "**" means the count does not fit in two digits and follows on four
		if ("**".equals(value)) {
			count = integer("errorCount2", 4);
		} else {
			count = Integer.parseInt(value);
		}
		
		if (count > 0) {
			open("errors");	
			for (int i = 0; i < count; i++) {
				open("error");
				
				string("originatorDossierNumber", 9);
				string("errorDossierNumber", 9);
				string("dataStructure", 2);
				string("dataSection", 2);
				string("item", 6);
				string("errorLineNumber", 6);
				string("weight", 1);
				varString("freeZone", 2);
				filler(2);
				// The zone type decides which fixed fields follow; an unknown type aborts the
				// parse.
				char type = character("zoneType");
				switch (type) {
					case 'U':
						string("procedureGroup", 2);
						string("procedure", 6);
						string("errorCode", 6);
						break;
					case 'C':
						string("packageCode", 1);
						string("dataStructure2", 2);
						string("dataSection2", 2);
						string("errorCode", 3);
						break;
					case 'D':
						string("dataStructure2", 2);
						string("dataSection2", 2);
						string("item2", 6);
						string("errorCode", 1);
						string("errorDescriptionLineNumber", 2);
						break;
					default:
						throw new ParseException("Unsupported zone type <" + type + ">");
				}	
				
				// Blank filler announces the extended error zones, otherwise it holds the label length
				String extended = string("filler", 3);
				// A non-blank, non-numeric value here throws NumberFormatException.
				if ("   ".equals(extended)) {
					varString("errorZone1", 2);
					varString("errorZone2", 2);
					varString("errorZone3", 2);
					varString("errorZone4", 2);
					varString("errorZone5", 2);
					varString("errorLabel", 3);
					varString("comment", 2);
				} else {
					int labelLen = Integer.parseInt(extended);
					string("errorLabel", labelLen);
					varString("comment", 2);
				}

				close();
			}
			close();
		}
	}
	
	/**
	 * Parses a role's attributes.
	 * 
	 * @throws IOException In case of I/O error
	 * @throws ParseException In case of parsing error
	 */
	protected void parseRoleAttributes() throws IOException, ParseException {
		
		string("roleTemplate", 20);
		string("roleParameter", 64);
		string("delegationType", 1);
		string("owner", 25);

		// Attributes are read in a fixed order, each only if the remaining length still holds it,
		// so a shorter length drops trailing fields.
		int len = integer("attributesLength", 4);
		if (len > 0) {
			open("attributes");
			// 19 characters is the width consumed by one timestamp here.
			if (len >= 19) {
				timestamp("publishingTimestamp");
				len -= 19;
			}
			if (len >= 9) {
				string("dossierNumber", 9);
				len -= 9;
			}
			if (len >= 9) {
				string("pgp", 9);
				len -= 9;
			}
			if (len >= 2) {
				string("localization", 2);
				len -= 2;
			}
			if (len >= 4) {
				// Each shunted activity uses 8 characters, so with 4 activities the length drops
				// by 4 + 32 = 36.
				int actiCount = integer("shuntedActivityCount", 4);
				len -= 4;
				if (actiCount > 0) {
					open("shuntedActivities");
					for (int i = 0; i < actiCount; i++) {
						string("shuntedActivity", 8);
						len -= 8;
					}
					close();
				}
			}
			// The label is read only if at least 100 characters remain after the fields above.
			if (len >= 100) {
				string("label", 100);
				len -= 100;
			}
			close();
		}
	}
	
}
