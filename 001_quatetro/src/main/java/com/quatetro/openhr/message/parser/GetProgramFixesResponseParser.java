/*
 * Reads a program-fixes response: a 3-wide program count. Each program has an 8-wide name and a
 * 3-wide count of fixes, and each fix has an 8-wide name and an installed flag.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetProgramFixesResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    int programCount = integer("programCount", 3);
    // The programs and fixes wrappers are opened even when their count is zero, so empty wrappers
    // appear in the output.
    open("programs");
    for (int i=0; i<programCount; i++)
    {
      open("program");
      string("name", 8);
      
      int fixCount = integer("fixCount", 3);
      open("fixes");
      for (int j=0; j<fixCount; j++)
      {
        open("fix");
        string("name", 8);
        character("installed");
        close();
      }
      close();
      
      close();
    }
    close();
  }

}
