/*
 * Decodes the reply to a delete request for user persistent elements into an ordered map from
 * element ID to return code. It then serves that map for lookups and for a readable description.
 * The reply is read as fixed-width fields: a 5-character count, then for each element an
 * 8-character type, a 254-character name and a 2-character code. The map stays null until doRead
 * runs, so lookups need a read first.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result of the process *SBOR in delete mode
 */
public class HRResultDeleteUserPersistentData extends HRResult {

  private static final long serialVersionUID = 6163767094487894691L;

  private Map<UserPersistentElement.ID, String> results;
  
  @Override
  protected void doRead(HRMessage message) throws IOException {
    // Delete replies are checked against the set-user-persistent-data code; no separate delete
    // code is used here.
    checkCode(MessageDescription.R_SET_USER_PERSISTENT_DATA.getCode());
    final int elementsCount = this.getUInt(5);
    // Insertion order keeps elements in reply order. A repeated ID replaces the earlier code but
    // keeps its first position.
    results = new LinkedHashMap<UserPersistentElement.ID, String>(elementsCount);
    for (int i=0; i<elementsCount; i++) {
      final String type = this.getString(8);
      final String name = this.getString(254);
      final String code = this.getString(2);
      // The reply carries no user, so the ID takes the user ID from the request message.
      results.put(new UserPersistentElement.ID(type, name, message.getUser().getUserId()), code);
    }
  }
  
  @Override
  public String getDescription() {
    final StringBuilder buffer = new StringBuilder(512).append(TString.addIndentLine(this.resume(), 0)).
        append(TString.addIndentLine("Element count = " + Integer.toString(results != null ? results.size() : 0), 1));
    // With no read yet, only the zero element count is printed.
    if ((results != null)) {
      int index = 0;
      Set<Map.Entry<UserPersistentElement.ID, String>> entries = results.entrySet();
      Iterator<Map.Entry<UserPersistentElement.ID, String>> inputs = entries.iterator();
      while (inputs.hasNext()) {
        final Map.Entry<UserPersistentElement.ID,String> entry = inputs.next();
        buffer.append(TString.addIndentLine("Element #" + TString.toString(index++), 1));
        buffer.append(TString.addIndentLine("Type = " + quoteValue(entry.getKey().getType()), 2));
        buffer.append(TString.addIndentLine("Name = " + quoteValue(entry.getKey().getName()), 2));
        // The reply has no mode field, so DELETE is printed as a constant.
        buffer.append(TString.addIndentLine("Mode = " + quoteValue("DELETE"), 2));
        buffer.append(TString.addIndentLine("Return code = " + quoteValue(entry.getValue()), 2));
      }
    }
    return buffer.toString();
  }
  
  public List<UserPersistentElement.ID> getElementIds() {
    // A new list, so changes to it do not reach the map.
    return new ArrayList<UserPersistentElement.ID>(results.keySet());
  }
  
  public String getReturnCode(UserPersistentElement.ID id) {
    // Gives null for an ID that was not in the reply.
    return results.get(id);
  }

  @Override
  public MessageDescription getMessageDescription() {
    return MessageDescription.R_SET_USER_PERSISTENT_DATA;
  }

}
