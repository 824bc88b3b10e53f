/*
 * Reads a list-events request: a 3-wide maximum count followed by a variable-length statement.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ListEventsRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    integer("maxCount", 3);
    varString("statement", 4);
  }

}
