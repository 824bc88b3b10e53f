/*
 * Ping requests have no body, so no characters are read.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class PingRequestParser extends RequestParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        // Nothing to parse
    }
}
