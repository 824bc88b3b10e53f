/*
 * Reads a dossier-types request: a language character, a 4-wide count, then that many entries,
 * each made of a 2-wide structure name, a 3-wide type name and filler.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetDossierTypesRequestParser extends RequestParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    character("language");
    int dossierTypeCount = integer("dossierTypeCount", 4);
    if (dossierTypeCount > 0)
    {
      open("dossierTypes");
      for (int i=0; i<dossierTypeCount; i++)
      {
        open("dossierType");
        string("dataStructureName", 2);
        string("dossierTypeName", 3);
        // The filler consumes the three positions that end each entry, so the next entry starts at
        // the right place.
        filler(3);
        close();
      }
      close();
    }
  }

}
