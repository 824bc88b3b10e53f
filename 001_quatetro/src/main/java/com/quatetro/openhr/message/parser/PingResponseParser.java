/*
 * A ping response body is a 4-character echo field.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class PingResponseParser extends ResponseParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        string("echo", 4);
    }
}
