/*
 * Reads a program-fixes request: a 3-wide program count, then that many 8-wide program names
 * inside a programs wrapper.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetProgramFixesRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    int programCount = integer("programCount", 3);
    if (programCount > 0)
    {
      open("programs");
      for (int i=0; i<programCount; i++)
      {
        // Names are read straight into the wrapper, with no open for each program, unlike the
        // response.
        string("program", 8);
      }
      close();
    }
  }

}
