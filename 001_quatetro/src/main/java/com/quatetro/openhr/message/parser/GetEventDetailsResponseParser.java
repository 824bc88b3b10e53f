/*
 * Reads an event-details response: an event id, a run of fixed-width text fields, start and end
 * timestamps, and two variable-length strings at the end.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEventDetailsResponseParser extends ResponseParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    integer("eventId", 9);
    string("source", 12);
    string("category", 12);
    string("machine", 40);
    timestamp("timestamp");
    timestamp("endTimestamp");
    string("level", 1);
    string("clientId", 9);
    string("userId", 25);
    string("shortDescription", 55);
    string("fileName", 254);
    // Both varString fields come after all the fixed-width fields, so their length affects nothing
    // that is read before them.
    varString("longDescription", 4);
    varString("additional", 4);
  }

}
