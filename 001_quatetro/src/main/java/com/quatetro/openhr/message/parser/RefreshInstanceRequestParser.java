/*
 * Reads a 4-digit process count, then that many 5-character process names inside a processes
 * element.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class RefreshInstanceRequestParser extends RequestParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        int pc = integer("processCount", 4);

        open("processes");

        for (int i = 0; i < pc; i++) {
            string("process", 5);
        }

        close();
    }
}
