package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parses open-instance responses: the application and instance ids, then the layout of a
 * refresh-instance response.
 */
class OpenInstanceResponseParser extends ResponseParser {

	@Override
	protected void performParse() throws IOException, ParseException {
		string("applicationId", 13);
		string("instanceId", 4);
		// The nested parser shares this reader, writer and callback handler, so it reads on from
		// just after instanceId.
		RefreshInstanceResponseParser parser = new RefreshInstanceResponseParser();
		parser.parse(getReader(), getWriter(), getCallbackHandler());
	}

}
