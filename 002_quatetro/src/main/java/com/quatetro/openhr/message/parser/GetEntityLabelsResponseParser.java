/*
 * Parses an entity-labels response: a read timestamp, type, language and entity count, then per
 * entity an id and a label count followed by that many labels, each holding type2, code and a
 * variable-length label.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEntityLabelsResponseParser extends ResponseParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        timestamp("readTimestamp");
        string("type", 2);
        character("language");
        int entityCount = integer("entityCount", 4);
        // Groups are opened only for positive counts, so a zero count writes no empty element, and
        // every open must stay paired with its close to keep the nesting balanced.
        if(entityCount > 0) {
            open("entities");
            for(int i=0; i<entityCount; i++) {
                open("entity");
                string("id", 8);
                int labelCount = integer("labelCount", 5);
                if(labelCount > 0) {
                    open("labels");
                    for(int j=0; j<labelCount; j++) {
                        open("label");
                        string("type2", 2);
                        string("code", 8);
                        // variable length string
                        varString("label", 8);
                        close();
                    }
                    close();
                }
                close();
            }
            close();
        }
    }
}
