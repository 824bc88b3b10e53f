/*
 * Reads a 2-wide return code, and reads the shared role-attribute layout only when that code is
 * 00; any other code ends parsing there.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetRoleAttributesResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    String returnCode = string("returnCode", 2);
    if ("00".equals(returnCode))
    {
      parseRoleAttributes();
    }
  }

}
