/*
 * Reads an event-statistics request, which has no body, so nothing is read.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetEventStatisticsRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    // nothing to do
  }

}
