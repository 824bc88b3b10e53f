/*
 * Reads a processes request: a language character, a 4-wide count, then for each process a 5-wide
 * name and 3 filler positions.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetProcessesRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    character("language");
    int processCount = integer("processCount", 4);
    if (processCount > 0)
    {
      open("processes");
      for (int i=0; i<processCount; i++)
      {
        open("process");
        string("name", 5);
        // With 3 filler positions added to the 5-wide name, each entry takes 8 positions.
        filler(3);
        close();
      }
      close();
    }
  }

}
