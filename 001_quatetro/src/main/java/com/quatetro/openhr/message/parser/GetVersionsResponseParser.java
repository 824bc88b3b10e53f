/*
 * Reads a versions response: a 5-wide server version followed by a 6-wide client version.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetVersionsResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    string("serverVersion", 5);
    string("clientVersion", 6);
  }

}
