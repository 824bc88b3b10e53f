/*
 * Decodes the reply to a persistent-data update: a five-wide count, then for each element an
 * 8-wide type, a 254-wide name and a two-character return code. Each code is stored under an ID
 * built from the type, the name and the request's user id, so lookups need an ID with the same
 * three parts.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.userpers.UserPersistentElement;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HRResultSetUserPersistentData extends HRResult {
    private static final long serialVersionUID = 6163767094487894691L;

    private Map<UserPersistentElement.ID, String> results;

    protected void doRead(HRMessage requestData) throws IOException {
        checkCode(MessageDescription.R_SET_USER_PERSISTENT_DATA.getCode());

        int n = getUInt(5);
        // LinkedHashMap keeps the server's order, which getElementIds and getDescription then
        // follow.
        results = new LinkedHashMap<UserPersistentElement.ID, String>(n);
        for (int i = 0; i < n; i++) {
            String type = getString(8);
            String name = getString(254);
            String code = getString(2);
            // The user id comes from the request, not the response, since each reply entry carries
            // only a type and a name.
            results.put(new UserPersistentElement.ID(type, name, requestData.getUser().getUserId()), code);
        }
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder(512);
        sb.append(TString.addIndentLine(resume(), 0));
        sb.append(TString.addIndentLine("Element count = "
                + Integer.toString(results != null ? results.size() : 0), 1));

        if (results != null) {
            int n = 0;
            for (Map.Entry<UserPersistentElement.ID, String> result : results.entrySet()) {
                sb.append(TString.addIndentLine("Element #" + TString.toString(n++), 1));
                sb.append(TString.addIndentLine("Type = " + quoteValue(result.getKey().getType()), 2));
                sb.append(TString.addIndentLine("Name = " + quoteValue(result.getKey().getName()), 2));
                sb.append(TString.addIndentLine("Return code = " + quoteValue(result.getValue()), 2));
            }
        }
        return sb.toString();
    }

    /**
     * Returns a new list of the keys in read order, and changes to it do not affect the map.
     */
    public List<UserPersistentElement.ID> getElementIds() {
        return new ArrayList<UserPersistentElement.ID>(results.keySet());
    }

    /**
     * @param id element identifier 
     * @return the return code read for the given element, or <code>null</code> if none.
     */
    public String getReturnCode(UserPersistentElement.ID id) {
        return results.get(id);
    }

    public MessageDescription getMessageDescription() {
        return MessageDescription.R_SET_USER_PERSISTENT_DATA;
    }
}
