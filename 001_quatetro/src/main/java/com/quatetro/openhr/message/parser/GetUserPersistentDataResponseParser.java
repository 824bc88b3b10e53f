/*
 * Reads a user-persistent-data response: a 5-wide entry count, then for each entry an 8-wide type
 * and a 254-wide name. Each entry has a counted list of name/value attributes and ends with
 * variable-length content.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetUserPersistentDataResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    // persistent data set
    int count = integer("count", 5);
    if (count > 0)
    {
      open("persistentDataSet");
      for (int i=0; i<count; i++)
      {
        open("persistentData");
        string("type", 8);
        string("name", 254);

        // attributes
        int attributeCount = integer("attributeCount", 5);
        if (attributeCount > 0)
        {
          open("attributes");
          for (int j=0; j<attributeCount; j++)
          {
            open("attribute");
            string("name", 50);
            string("value", 254);
            close();
          }
          close();
        }

        // content
        varString("content", 8);
        close();
      }
      close();
    }
  }

}
