/*
 * Reads a list-virtual-sessions request, which has no body.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ListVirtualSessionsRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
  }

}
