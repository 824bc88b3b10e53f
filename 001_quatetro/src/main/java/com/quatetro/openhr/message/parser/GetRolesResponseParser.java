/*
 * Reads a 2-wide return code. Only when it is 00 does it read a 3-wide role count and that many
 * roles.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetRolesResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    String returnCode = string("returnCode", 2);
    if ("00".equals(returnCode))
    {
      int roleCount = integer("roleCount", 3);
      if (roleCount > 0)
      {
        open("roles");
        for (int i=0; i<roleCount; i++)
        {
          open("role");
          // Each role uses the same inherited attribute layout that the role-attributes response
          // reads, wrapped in its own role element.
          parseRoleAttributes();
          close();
        }
        close();
      }
    }
  }

}
