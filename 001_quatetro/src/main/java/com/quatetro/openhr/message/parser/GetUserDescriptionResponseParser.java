/*
 * Reads a user-description response: a 2-wide return code, and only for 00 the session, user,
 * language, timestamp and dossier fields, ending with variable-length attributes.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetUserDescriptionResponseParser extends ResponseParser
{

  /**
   * Returns false from the inherited remainder check; no other parser shown overrides it.
   */
  @Override
  protected boolean checkRemainder()
  {
    return false;
  }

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
      character("internal");
      timestamp("connectionTimestamp");
      timestamp("lastActivityTimestamp");
      string("userDossierId", 9);
      string("userDossierDataStructure", 2);
      // The attributes come last because their length varies, so everything fixed-width is read
      // before them.
      varString("attributes", 8);
    }
  }

}
