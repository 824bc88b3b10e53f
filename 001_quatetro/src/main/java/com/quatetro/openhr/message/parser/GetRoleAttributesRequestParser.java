/*
 * Reads a role-attributes request: a 64-wide virtual session id, a 20-wide role template, a
 * 64-wide role parameter and a precision character.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetRoleAttributesRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    string("virtualSessionId", 64);
    string("roleTemplate", 20);
    string("roleParameter", 64);
    character("precision");
  }

}
