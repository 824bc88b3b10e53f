/*
 * Reads a user-description request, which holds only a 64-wide virtual session id.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetUserDescriptionRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    string("virtualSessionId", 64);
  }

}
