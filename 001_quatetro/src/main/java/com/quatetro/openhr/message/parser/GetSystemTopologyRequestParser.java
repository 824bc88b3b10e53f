/*
 * Reads a system-topology request: a 2-wide entity type, a language character, a 4-wide entity
 * count and an entities wrapper holding one 8-wide entity.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetSystemTopologyRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    string("entityType", 2);
    character("language");
    integer("entityCount", 4);
    open("entities");
    string("entity", 8);
    close();
  }

}
