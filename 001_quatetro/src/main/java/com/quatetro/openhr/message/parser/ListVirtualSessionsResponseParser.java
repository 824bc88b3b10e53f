/*
 * Reads a list of virtual sessions that has no count, reading records until the stream runs out.
 * Each record has an id, user id, label, language, pgp field and two timestamps.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class ListVirtualSessionsResponseParser extends ResponseParser
{

  protected void performParse()
    throws IOException,
           ParseException
  {
    open("virtualSessions");
    do
    {
      // peek one character to detect the end of the stream
      getReader().mark(1);
      // The stream position goes back after the read, so the character that was peeked at is still
      // the first one of the record.
      int c = getReader().read();
      getReader().reset();
      // This is the loop's only exit, so sessions end only when the stream ends.
      if (c == -1) break;

      open("virtualSession");
      string("id", 64);
      string("userId", 25);
      string("label", 100);
      character("language");
      string("pgp", 9);
      timestamp("connectionTimestamp");
      timestamp("lastActivityTimestamp");
      close();
    }
    while (true);
    close();
  }

}
