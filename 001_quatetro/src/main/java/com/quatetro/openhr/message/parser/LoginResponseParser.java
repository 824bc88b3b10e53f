/*
 * Reads a login response: a 2-wide return code, and only for 00 the session fields, a
 * variable-length buffer and a counted list of roles.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class LoginResponseParser extends ResponseParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    String returnCode = string("returnCode", 2);
    if ("00".equals(returnCode))
    {
      string("virtualSessionId", 64);
      string("userId", 25);
      string("label", 100);
      character("language");
      string("pgp", 9);
      timestamp("connectionTimestamp");
      timestamp("lastActivityTimestamp");
      // Here the data structure comes before the dossier id; the user-description response reads
      // the two the other way round.
      string("userDossierDataStructure", 2);
      string("userDossierId", 9);
      varString("buffer", 8);
      // The role count is read after the variable-length buffer, so the buffer's length decides
      // where the count starts.
      int roleCount = integer("roleCount", 3);
      if (roleCount > 0)
      {
        open("roles");
        for (int i=0; i<roleCount; i++)
        {
          open("role");
          // Each role uses the shared role-attribute layout, inside its own role element.
          parseRoleAttributes();
          close();
        }
        close();
      }
    }
  }

}
