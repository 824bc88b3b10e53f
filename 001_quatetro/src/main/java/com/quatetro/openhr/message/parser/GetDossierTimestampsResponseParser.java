/*
 * Reads a response listing dossiers: a 4-wide dossier count, then for each dossier a 9-wide id and
 * a 2-wide data-section count, with each section holding a 2-wide name and a last-update
 * timestamp. Every open is paired with a close, so each repeated group nests inside its wrapper.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDossierTimestampsResponseParser extends ResponseParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    int dossierCount = integer("dossierCount", 4);
    // A zero or negative count opens no dossiers wrapper and reads nothing more.
    if (dossierCount > 0)
    {
      open("dossiers");
      for (int i=0; i<dossierCount; i++)
      {
        open("dossier");
        string("id", 9);
        int dataSectionCount = integer("dataSectionCount", 2);
        if (dataSectionCount > 0)
        {
          open("dataSections");
          for (int j=0; j<dataSectionCount; j++)
          {
            open("dataSection");
            string("name", 2);
            timestamp("lastUpdateTimestamp");
            close();
          }
          close();
        }
        close();
      }
      close();
    }
  }

}
