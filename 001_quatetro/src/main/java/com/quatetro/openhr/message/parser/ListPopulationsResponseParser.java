/*
 * Reads a list-populations response: a 2-wide count, then for each population its structure,
 * dossier type, label, id, timestamp, dossier count and role template/parameter.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ListPopulationsResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    int populationCount = integer("populationCount", 2);
    // The populations wrapper is opened even when the count is zero, so an empty wrapper appears
    // in the output.
    open("populations");
    for (int i=0; i<populationCount; i++)
    {
      open("population");
      string("dataStructure", 2);
      string("dossierType", 3);
      string("label", 36);
      string("id", 19);
      timestamp("timestamp");
      integer("dossierCount", 5);
      string("roleTemplate", 20);
      string("roleParameter", 64);
      close();
    }
    close();
  }

}
