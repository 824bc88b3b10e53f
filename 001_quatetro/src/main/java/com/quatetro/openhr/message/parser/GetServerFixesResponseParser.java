/*
 * Reads a server-fixes response: a 3-wide count, then for each fix an 8-wide name and an installed
 * flag, all inside a fixes wrapper that is opened even for zero fixes.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetServerFixesResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    int fixCount = integer("fixCount", 3);
    open("fixes");
    for (int i=0; i<fixCount; i++)
    {
      open("fix");
      string("name", 8);
      character("installed");
      close();
    }
    close();
  }

}
