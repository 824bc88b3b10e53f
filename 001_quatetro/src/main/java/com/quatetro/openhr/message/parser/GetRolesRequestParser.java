/*
 * Reads a roles request: a 64-wide virtual session id followed by a precision character.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetRolesRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    string("virtualSessionId", 64);
    character("precision");
  }

}
