/*
 * Reads a dossier-types response: a read timestamp and a 4-wide count of dossier types. Each type
 * carries fixed-width descriptive fields, its own timestamp and a 3-wide count of data sections.
 * Each group sits inside an open/close pair.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDossierTypesResponseParser extends ResponseParser
{
  
  protected void performParse()
    throws IOException,
           ParseException
  {
    timestamp("readTimestamp");
    int dossierTypeCount = integer("dossierTypeCount", 4);
    if (dossierTypeCount > 0)
    {
      open("dossierTypes");
      for (int i=0; i<dossierTypeCount; i++)
      {
        open("dossierType");
        string("dataStructureName", 2);
        string("name", 3);
        string("label", 36);
        timestamp("lastUpdateTimestamp");
        string("domainNumber", 1);
        string("codeFormat", 1);
        integer("codeLength", 2);
        // This count is 3 wide, unlike the outer 4-wide count. Each section then takes a 2-wide
        // name plus 1 filler position, so 5 sections take 15 positions.
        int dataSectionCount = integer("dataSectionCount", 3);
        if (dataSectionCount > 0)
        {
          open("dataSections");
          for (int j=0; j<dataSectionCount; j++)
          {
            open("dataSection");
            string("name", 2);
            filler(1);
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
