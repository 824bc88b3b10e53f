/*
 * Reads a request that logs an event: fixed-width source, category, machine, timestamp, level,
 * client, user, short description and file name, then two variable-length texts.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses requests that create an event in the server's log.
 */
class CreateEventRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("source", 12);
		string("category", 12);
		string("machine", 40);
		timestamp("timestamp");
		string("level", 1);
		integer("clientId", 9);
		string("userId", 25);
		string("shortDescription", 55);
		string("fileName", 254);
		varString("longDescription", 4);
		varString("additional", 4);
	}

}
