package com.quatetro.openhr.message.parser;

import java.io.IOException;

/**
 * Parser for responses.
 */
public abstract class ResponseParser extends Parser
{
  
  /**
   * Tries to parse errors without knowing the error code (but checking it 
   * out in the stream).
   * 
   * @throws IOException
   * @throws ParseException
   */
  protected void tryParseErrors() throws IOException, ParseException
  {
    // The mark covers exactly the two peeked characters so they can be unread. If the read returns
    // fewer than 2 characters, this is treated as "no errors" and the reader is rewound.
    getReader().mark(2);
    char[] chars = new char[2];
    int charCount = getReader().read(chars);
    boolean errorDetected = 
        ((charCount == 2) && ("97".equals(new String(chars))));
    if (! errorDetected) {
      getReader().reset();
      return;
    }
    
    // When the "97" marker matches, it is consumed and not reported; parsing continues from the
    // error count.
    parseErrorsWithoutCode();
  }
  
  
  /**
   * Tries to parse notifications without knowing the message code (but 
   * checking it out in the stream).
   * 
   * @throws IOException
   * @throws ParseException
   */
  protected void tryParseNotifications() throws IOException, ParseException
  {
    // This uses the same peek-and-rewind as tryParseErrors(), here looking for the "MC" marker.
    mark(2);
    char[] chars = new char[2];
    int charCount = getReader().read(chars);
    boolean notificationDetected = 
        ((charCount == 2) && ("MC".equals(new String(chars))));
    if (! notificationDetected) {
      reset();
      return;
    }
    
    parseNotificationsWithoutCode();
  }
  

  /**
   * Parses a list of notifications, without code and status. 
   * 
   * @throws IOException
   * @throws ParseException if the parsing went wrong
   */
  protected void parseNotificationsWithoutCode() 
      throws IOException, ParseException
  {
    // A count of zero writes no "notifications" element at all.
    int notificationCount = integer("notificationCount", 2);
    if (notificationCount > 0) {
      open("notifications");
      for (int i = 0; i < notificationCount; i++) {
        open("notification");
        string("length", 3);
        String type = string("type", 2);
        // Only the "DI" type is accepted, and any other type aborts the whole parse.
        if (! "DI".equals(type)) {
          throw new ParseException("Unsupported notification type <" +
              type + ">");
        }
        string("dataStructure", 2);
        string("dataSection", 2);
        close();      
      }
      close();
    }
  }
  
  
  /**
   * Parses a list of errors, without error code and message status.
   * 
   * @throws IOException
   * @throws ParseException thrown if the parsing couldn't be completed 
   */
  protected void parseErrorsWithoutCode() throws IOException, ParseException
  {
    String value = string("errorCount1", 2);
    int errorCount;
    // A 2-character count of "**" means the real count follows in a 4-digit field. Otherwise the
    // two characters themselves are the count; for example, "03" gives 3.
    if ("**".equals(value)) {
      errorCount = integer("errorCount2", 4); 
    } else {
      errorCount = Integer.parseInt(value);
    }
    
    if (errorCount > 0) {
      open("errors");
      for (int i = 0; i < errorCount; i++) {
        open("error");
        string("originatorDossierNumber", 9);
        string("errorDossierNumber", 9);
        string("dataStructure", 2);
        string("dataSection", 2);
        string("item", 6);
        string("errorLineNumber", 6);
        string("weight", 1);
        varString("freeZone", 2);
                
        filler(2);
        // The zone type selects which block of fields follows, and each block has its own widths.
        char zoneType = character("zoneType");
        switch(zoneType) {
        
        // Contextual anomaly
        case 'C':
          string("packageCode", 1);
          string("dataStructure2", 2);
          string("dataSection2", 2);
          string("errorCode", 3);
          break;
             
        // Dossier anomaly
        case 'D':
          string("dataStructure2", 2);
          string("dataSection2", 2);
          string("item2", 6);
          string("errorCode", 1);
          string("errorDescriptionLineNumber", 2);
          break;
        
        // Unitary anomaly
        case 'U':
          string("procedureGroup", 2);
          string("procedure", 6);
          string("errorCode", 6);
          break;         
          
        default:
          throw new ParseException("Unsupported zone type <" + zoneType + ">");
        
        }
        
        // Error message 
        
        String filler = string("filler", 3);
        // Three blanks select variable-length zones. Otherwise the three characters are the label
        // width; for example, "040" reads a 40-character label.
        if ("   ".equals(filler)) {
          // Variable length of error label
          varString("errorZone1", 2);
          varString("errorZone2", 2);
          varString("errorZone3", 2);
          varString("errorZone4", 2);
          varString("errorZone5", 2);
          varString("errorLabel", 3);
          varString("comment", 2);
        } else {
          // Fixed length of error label
          int length = Integer.parseInt(filler);
          string("errorLabel", length);
          varString("comment", 2);
        }
        
        // Group of criteria
        
        if (isErrorGroupEnabled(getExecutable())) {
          int criteriaCount = integer("criteriaCount", 2);
          if (criteriaCount > 0) {
            open("criteria");
            for (int j = 0; j < criteriaCount; j++) {
              varString("criterion", 2);
            }
            close();
          }
        }
        
        close(); // closes <error>
      }
      close(); // closes <errors>
    }
  }  
  
  
  /**
   * Parses role attributes.
   * 
   * @throws IOException
   * @throws ParseException thrown when the parsing went wrong
   */
  protected void parseRoleAttributes() throws IOException, ParseException
  {    
    string("roleTemplate", 20);
    string("roleParameter", 64);
    string("delegationType", 1);
    string("owner", 25);
    int length = integer("attributesLength", 4);

    if (length > 0) {
      open("attributes");
      // These attributes are optional and appear in a fixed order. Each one is read only while the
      // remaining declared length can hold it. For example, a length of 37 (19+9+9) reads the
      // timestamp, dossier number and pgp, then stops.
      if (length >= 19) {
        timestamp("publishingTimestamp"); 
        length -= 19;
      }
      if (length >= 9) {
        string("dossierNumber", 9);
        length -= 9;
      }
      if (length >= 9) {
        string("pgp", 9);
        length -= 9;
      }
      if (length >= 2) {
        string("localization", 2);
        length -= 2;
      }
      if (length >= 4) {
        int shuntedActivityCount = integer("shuntedActivityCount", 4);
        length -= 4;
        if (shuntedActivityCount > 0) {
          open("shuntedActivities");
          for (int i = 0; i < shuntedActivityCount; i++) {
            string("shuntedActivity", 8);            
            // Each activity uses 8 characters of the declared length. Whatever remains decides
            // whether the 100-character label is present.
            length -= 8;
          }
          close();
        }        
      }
      if (length >= 100) {
        string("label", 100);
        length -= 100;
      }
      close();
    }
  }
  
  
}
