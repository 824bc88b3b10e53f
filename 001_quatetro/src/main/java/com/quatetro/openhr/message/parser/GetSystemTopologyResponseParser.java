/*
 * Reads a system-topology response: a read timestamp, an entity type, then as many 8-wide entities
 * as the 4-wide count says, inside a wrapper that is always opened. A variable-length data block
 * ends the message.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetSystemTopologyResponseParser extends ResponseParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    timestamp("readTimestamp");
    string("entityType", 2);
    int entityCount = integer("entityCount", 4);
    open("entities");
    for (int i=0; i<entityCount; i++)
    {
      string("entity", 8);
    }
    close();
    // The two fillers take 9 positions together and sit between the entity list and the data
    // block.
    filler(1);
    filler(8);
    varString("data", 8);
  }

}
