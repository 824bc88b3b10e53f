/*
 * Reads an event-details request, whose only field is a 9-wide numeric event id.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEventDetailsRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    integer("eventId", 9);
  }

}
