package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses open-instance requests. The message has no attributes; the process list at its end has the
 * layout of a refresh-instance request.
 */
class OpenInstanceRequestParser extends RequestParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		character("language");
		bool("debug");
		string("applicationId", 12);
		string("previousApplicationId", 13);
		string("previousInstanceId", 4);
		// The nested parser shares this reader, writer and callback handler, so it reads on from
		// just after previousInstanceId.
		RefreshInstanceRequestParser parser = new RefreshInstanceRequestParser();
		parser.parse(getReader(), getWriter(), getCallbackHandler());
	}

}
