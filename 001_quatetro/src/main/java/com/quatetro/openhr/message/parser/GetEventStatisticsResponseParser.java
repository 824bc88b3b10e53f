/*
 * Reads an event-statistics response made of four 8-wide counters.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEventStatisticsResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    integer("eventCount", 8);
    integer("todayErrorCount", 8);
    integer("errorCount", 8);
    integer("activeErrorCount", 8);
    // Among the parsers shown, this is the only one that calls flush after its last field.
    flush();
  }

}
