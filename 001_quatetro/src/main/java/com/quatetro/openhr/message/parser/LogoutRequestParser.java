/*
 * Reads a logout request: a 20-wide login module hint followed by a 64-wide virtual session id.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class LogoutRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    string("loginModuleHint", 20);
    string("virtualSessionId", 64);
  }

}
