/*
 * Parses a dossier-number lookup response: a timestamp, a 4-digit dossier count, and for each
 * dossier its key items followed by a 9-character id. The item widths come from the section for
 * the data structure that the request parser left in Context, so the request must be parsed first.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;

import java.io.IOException;

class ResolveDossierNumberResponseParser extends ResponseParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        timestamp("timestamp");

        String dataStructure = (String) Context.getContext().getAttribute("dataStructure");

        IHRDictionary dd = getDictionary();
        IHRDataSection ds = null;

        if (dd != null) {
            ds = dd.getDataSectionByName(dataStructure, "00"); //$NON-NLS-1$
        }

        int count = integer("dossierCount", 4);

        // If no section is found, everything after the dossier count goes into an unparsed
        // element.
        if (ds == null) {
            flush();
        } else {
            open("dossiers");

            // For example, with two CHAR key items of size 8 and 2, each dossier consumes 8+2+9 =
            // 19 characters.
            for (int i = 0; i < count; i++) {
                open("dossier");
                open("keys");

                for (IHRItem item : ds.getKeyItems()) {
                    item(item.getName(), item.getType(), item.getSize(),
                        item.getDecimal());
                }

                close();
                string("id", 9);
                close();
            }

            close();
        }
    }
}
