/*
 * Parses a dossier-number lookup request: attributes, a 2-character data structure name, a 4-digit
 * key count, and that many groups of key items. The item widths come from the dictionary's "00"
 * section for that structure. The name is stored in Context because the response parser needs it
 * to find the same section.
 */
package com.quatetro.openhr.message.parser;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDictionary;
import com.quatetro.openhr.IHRItem;

import java.io.IOException;

class ResolveDossierNumberRequestParser extends RequestParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        parseAttributes();

        String dataStructure = string("dataStructure", 2);

        Context.getContext().setAttribute("dataStructure", dataStructure);

        IHRDictionary dd = getDictionary();
        IHRDataSection ds = null;

        if (dd != null) {
            ds = dd.getDataSectionByName(dataStructure, "00"); //$NON-NLS-1$
        }

        int count = integer("keyCount", 4);

        // Without a dictionary or a matching section the item widths are unknown, so everything
        // after the key count is kept in an unparsed element.
        if (ds == null) {
            flush();
        } else {
            open("keys");

            for (int i = 0; i < count; i++) {
                for (IHRItem item : ds.getKeyItems()) {
                    item(item.getName(), item.getType(), item.getSize(),
                        item.getDecimal());
                }
            }

            close();
        }
    }
}
