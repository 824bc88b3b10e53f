/*
 * Reads a list-events response: a moreAvailable flag, a 3-wide event count, then for each event an
 * id, source, category, machine, timestamp, level, client, user and short description.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ListEventsResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    // The flag comes before the count and the list, so it is read even when no events follow.
    character("moreAvailable");
    int eventCount = integer("eventCount", 3);
    if (eventCount > 0)
    {
      open("events");
      for (int i=0; i<eventCount; i++)
      {
        // This record matches the event-details layout but has no end timestamp, file name or
        // variable-length fields.
        open("event");
        integer("id", 9);
        string("source", 12);
        string("category", 12);
        string("machine", 40);
        timestamp("timestamp");
        string("level", 1);
        string("clientId", 9);
        string("userId", 25);
        string("shortDescription", 55);
        close();
      }
      close();
    }
  }

}
