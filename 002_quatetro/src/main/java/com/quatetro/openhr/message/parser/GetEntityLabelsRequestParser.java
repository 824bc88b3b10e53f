/*
 * Parses an entity-labels request body in a fixed order (type, nature, language, entity count),
 * then, only for a positive count, that many ids inside an entities group.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEntityLabelsRequestParser extends RequestParser {
    @Override
    protected void performParse() throws IOException, ParseException {
        string("type", 2);
        string("nature", 2);
        character("language");
        int entityCount = integer("entityCount", 4);
        if(entityCount > 0) {
            open("entities");
            for(int i=0; i<entityCount; i++) {
                string("id", 8);
            }
            close();
        }
    }
}
