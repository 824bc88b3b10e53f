/*
 * Reads a user-persistent-data request: the inherited attribute block, then a 5-wide count of
 * entries, each made of an 8-wide type and a 254-wide name.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetUserPersistentDataRequestParser extends RequestParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    // attributes
    parseAttributes();

    // persistent data set
    int count = integer("count", 5);
    // With a zero count, no persistentDataSet wrapper is opened.
    if (count > 0)
    {
      open("persistentDataSet");
      for (int i=0; i<count; i++)
      {
        open("persistentData");
        string("type", 8);
        string("name", 254);
        close();
      }
      close();
    }
  }

}
