/*
 * Reads a service-security request, which holds a single variable-length service name.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetServiceSecurityRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    varString("service", 3);
  }

}
