/*
 * Reads a server-fixes request: a 3-character count, or *** to send no list at all, followed by
 * that many 8-wide fix names.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetServerFixesRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    String fixCount = string("fixCount", 3);
    if (!"***".equals(fixCount))
    {
      // The count goes through Integer.parseInt, so any text other than *** or digits, for example
      // a count padded with spaces, throws NumberFormatException.
      int count = Integer.parseInt(fixCount);
      open("fixes");
      for (int i=0; i<count; i++)
      {
        string("fix", 8);
      }
      close();
    }
  }

}
