/*
 * Reads a send-messages request: a two-digit count of messages, each with a language, recipient
 * lists, a subject and a body whose shape depends on a type character.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses OpenHR messages that send messages to users.
 */
class SendMessagesRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		int count = integer("messageCount", 2);
		// Zero messages write no messages element.
		if (count > 0) {
			open("messages");
			for (int i = 0; i < count; i++) {
				open("message");
				character("language");
				varString("recipients", 4);
				varString("ccRecipients", 4);
				varString("bccRecipients", 4);
				varString("subject", 4);
				char type = character("type");
				// T carries free text. P names an 8-character template and a 3-character
				// localization, with up to 99 name/value parameters of 15 and 185 characters. Any
				// other type aborts with a ParseException.
				if ('T' == type) {
					varString("content", 4);
				} else if ('P' == type) {
					string("template", 8);
					string("localization", 3);
					int paramCount = integer("parameterCount", 2);
					if (paramCount > 0) {
						open("parameters");
						for (int j = 0; j < paramCount; j++) {
							open("parameter");
							string("name", 15);
							string("value", 185);
							close();
						}
						close();
					}
				} else {
					throw new ParseException("Unsupported message type <" + type + ">");
				}
				close();
			}
			close();
		}
	}

}
