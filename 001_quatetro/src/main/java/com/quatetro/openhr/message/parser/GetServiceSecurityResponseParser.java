/*
 * Reads a service-security response made of a single nature character.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetServiceSecurityResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    character("nature");
  }

}
