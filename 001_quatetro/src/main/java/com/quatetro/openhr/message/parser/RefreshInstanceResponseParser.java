/*
 * Parses a refresh response: an 8-character platform and a validated dictionary timestamp, then a
 * counted list of processes, then the database settings. The processes element is written even
 * when the count is 0.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class RefreshInstanceResponseParser extends ResponseParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        // Platform
        string("platform", 8);
        // Dictionary Timestamp
        timestamp("dictionaryTimestamp");

        int pc = integer("processCount", 4);

        open("processes");

        for (int i = 0; i < pc; i++) {
            // Each process consumes 2+8+8+5 = 23 characters, so a count of 2 consumes 46
            // characters.
            open("process");

            string("dataStructure", 2);
            string("transaction", 8);
            string("executable", 8);
            string("name", 5);

            close();
        }

        close();

        // Database Id
        character("databaseId");
        string("designServerVersion", 4);
        string("databaseQuote", 5);
        // Decimal Separator
        character("databaseDecimalSeparator");
    }
}
