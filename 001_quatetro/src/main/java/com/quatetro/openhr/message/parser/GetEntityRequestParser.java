/*
 * Reads a 2-character entity type and hands the rest of the message to the request parser for that
 * type. The delegate gets this parser's reader, writer and callback handler, so it continues
 * exactly where the type code ended and writes into the same output.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEntityRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    String entityType = string("entityType", 2);
    // The literal's equals is called rather than entityType.equals, so a null type matches no
    // branch and ends up at the exception below.
    if ("SD".equals(entityType))
    {
      GetDataStructuresRequestParser parser = new GetDataStructuresRequestParser();
      parser.parse(getReader(),
                   getWriter(),
                   getCallbackHandler());
    }
    else if ("PS".equals(entityType))
    {
      GetProcessesRequestParser parser = new GetProcessesRequestParser();
      parser.parse(getReader(),
                   getWriter(),
                   getCallbackHandler());
    }
    else if ("IN".equals(entityType))
    {
      GetDataSectionsRequestParser parser = new GetDataSectionsRequestParser();
      parser.parse(getReader(),
                   getWriter(),
                   getCallbackHandler());
    }
    else if ("LC".equals(entityType))
    {
      GetLinksRequestParser parser = new GetLinksRequestParser();
      parser.parse(getReader(),
                   getWriter(),
                   getCallbackHandler());
    }
    else if ("ST".equals(entityType))
    {
      GetDossierTypesRequestParser parser = new GetDossierTypesRequestParser();
      parser.parse(getReader(),
                   getWriter(),
                   getCallbackHandler());
    }
    else
    {
      // An unrecognised code ends parsing with an unchecked RuntimeException rather than
      // ParseException, so a caller that catches only the declared exceptions will not catch it.
      throw new RuntimeException("Unsupported entity type <"+entityType+">");
    }
  }

}
