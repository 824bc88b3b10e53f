/*
 * Reads a links request: a language character, a 4-wide count, then for each link a 2-wide
 * structure name, a 2-wide link name and 4 filler positions.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetLinksRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    character("language");
    int linkCount = integer("linkCount", 4);
    // With a zero count, no links wrapper is opened.
    if (linkCount > 0)
    {
      open("links");
      for (int i=0; i<linkCount; i++)
      {
        open("link");
        string("dataStructureName", 2);
        string("linkName", 2);
        filler(4);
        close();
      }
      close();
    }
  }

}
