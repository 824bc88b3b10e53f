/*
 * Reads a versions request, which has no body, so nothing is read.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetVersionsRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    // nothing to do
  }

}
