/*
 * Reads a links response: a read timestamp, a 4-wide link count, then for each link its source and
 * target structures, label, timestamp, self-link flag and target directory. After those comes a
 * 3-wide count of mapping items. Each item pairs a source section/item with a target section/item
 * and can carry a constant value.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetLinksResponseParser extends ResponseParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    timestamp("readTimestamp");
    int linkCount = integer("linkCount", 4);
    if (linkCount > 0)
    {
      open("links");
      for (int i=0; i<linkCount; i++)
      {
        open("link");
        string("sourceDataStructure", 2);
        string("name", 2);
        string("label", 36);
        timestamp("lastUpdateTimestamp");
        string("targetDataStructure", 2);
        filler(2);
        // The self-link flag is a single character between two 2-position fillers, so the layout
        // is fixed around it.
        character("linkToSelf");
        filler(2);
        string("targetDirectory", 3);
        filler(1);
        int itemCount = integer("itemCount", 3);
        if (itemCount > 0)
        {
          open("items");
          for (int j=0; j<itemCount; j++)
          {
            open("item");
            string("sourceDataSection", 2);
            string("sourceItem", 6);
            string("constantValue", 1);
            // valueLength and valueDecimalCount are read as numbers, but the value that follows is
            // always read as 20 positions, whatever they say.
            integer("valueLength", 4);
            integer("valueDecimalCount", 1);
            string("value", 20);
            string("targetDataSection", 2);
            string("targetItem", 6);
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
