/*
 * Reads a processes response: a read timestamp, a 4-wide process count, then for each process its
 * name, timestamp and data structure. Five counted groups follow in a fixed order: data sections,
 * menus, commands, procedures and procedure groups. Only the data sections are read field by
 * field. Menus, commands, procedures and procedure groups are passed over as fixed-size filler, so
 * only their count and their wrapper elements appear in the output.
 */
package com.quatetro.openhr.message.parser;

import java.io.IOException;

class GetProcessesResponseParser extends ResponseParser
{

  @Override
  protected void performParse()
    throws IOException,
           ParseException
  {
    timestamp("readTimestamp");
    int processCount = integer("processCount", 4);
    if (processCount > 0)
    {
      open("processes");
      for (int i=0; i<processCount; i++)
      {
        open("process");
        string("name", 5);
        filler(1);
        timestamp("lastUpdateTimestamp");
        string("dataStructure", 2);
        filler(3);
        // The section count is 3 wide, while the outer process count is 4 wide.
        int dataSectionCount = integer("dataSectionCount", 3);
        if (dataSectionCount > 0)
        {
          open("dataSections");
          for (int j=0; j<dataSectionCount; j++)
          {
            open("dataSection");
            string("dataStructureName", 2);
            string("dataSectionName", 2);
            character("readAllowed");
            character("writeAllowed");
            filler(3);
            character("attachementType");
            // This timestamp belongs to the section, separate from the process's own
            // lastUpdateTimestamp read above.
            timestamp("lastUpdateTimestamp");
            close();
          }
          close();
        }
        // The menu count is 1 wide, so at most 9 menus fit, each 20 positions long.
        int menuCount = integer("menuCount", 1);
        if (menuCount > 0)
        {
          open("menus");
          for (int j=0; j<menuCount; j++)
          {
            open("menu");
            // The menu's content is consumed as filler, so an empty menu element is emitted for
            // each one.
            filler(20);
            close();
          }
          close();
        }
        int commandCount = integer("commandCount", 4);
        if (commandCount > 0)
        {
          open("commands");
          for (int j=0; j<commandCount; j++)
          {
            open("command");
            filler(13);
            close();
          }
          close();
        }
        // Each procedure takes 23 positions and each procedure group 22, so 2 of each take 90
        // positions in total.
        int procedureCount = integer("procedureCount", 4);
        if (procedureCount > 0)
        {
          open("procedures");
          for (int j=0; j<procedureCount; j++)
          {
            open("procedure");
            filler(23);
            close();
          }
          close();
        }
        int procedureGroupCount = integer("procedureGroupCount", 4);
        if (procedureGroupCount > 0)
        {
          open("procedureGroups");
          for (int j=0; j<procedureGroupCount; j++)
          {
            open("procedureGroup");
            filler(22);
            close();
          }
          close();
        }
        // This close matches the open of the process and must come after all five groups.
        close();
      }
      close();
    }
  }
  
}
