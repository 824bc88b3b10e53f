/*
 * Shared attribute-list reading for request parsers: a 2-digit count followed by that many
 * name/value pairs of 2 and 8 characters.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

public abstract class RequestParser extends Parser {
    protected void parseAttributes() throws IOException, ParseException {
        int count = integer("attributeCount", 2);

        // A count of 0 writes no attributes element at all.
        if (count > 0) {
            open("attributes");

            for (int i = 0; i < count; i++) {
                open("attribute");

                string("name", 2);
                string("value", 8);

                close();
            }

            close();
        }
    }
}
