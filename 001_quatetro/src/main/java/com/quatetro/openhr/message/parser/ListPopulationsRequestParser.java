/*
 * Reads a list-populations request: the inherited attribute block, a 2-wide data structure and a
 * 3-wide dossier type.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ListPopulationsRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    // attributes
    parseAttributes();
    string("dataStructure", 2);
    string("dossierType", 3);
  }

}
