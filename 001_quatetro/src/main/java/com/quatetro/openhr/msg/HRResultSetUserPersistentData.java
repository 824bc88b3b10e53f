/*
 * Decodes the reply to a request storing user persistent data. The reply holds a count, then each
 * element's type, name and return code. These are kept in a map from element ID to return code, in
 * the order received.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.userpers.UserPersistentElement.ID;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HRResultSetUserPersistentData extends HRResult {

    private static final long serialVersionUID = 6163767094487894691L;

    private Map<ID, String> results;

    @Override
    protected void doRead(HRMessage message) throws IOException {
	checkCode(MessageDescription.R_SET_USER_PERSISTENT_DATA.getCode());

	int elementsCount = getUInt(5);
	// LinkedHashMap keeps reply order, so getElementIds and getDescription list elements as they
	// arrived.
	results = new LinkedHashMap<ID, String>(elementsCount);

	// Récupération des codes retours.
	for (int i = 0; i < elementsCount; i++) {
	    String type = getString(8);
	    String name = getString(254);
	    String code = getString(2);
	    results.put(new ID(type, name), code);
	}
    }

    @Override
    public String getDescription() {
	StringBuilder buffer = new StringBuilder(512).append(TString.addIndentLine(resume(), 0))
	.append(TString.addIndentLine("Element count = " + Integer.toString(results != null ? results.size() : 0), 1));
	if (results != null) {
	    int index = 0;
	    Set<Map.Entry<ID, String>> entries = results.entrySet();
	    for (Map.Entry<ID, String> entry : entries) {
		buffer.append(TString.addIndentLine("Element #" + TString.toString(index++), 1));
		buffer.append(TString.addIndentLine("Type = " + quoteValue(entry.getKey().getType()), 2));
		buffer.append(TString.addIndentLine("Name = " + quoteValue(entry.getKey().getName()), 2));
		buffer.append(TString.addIndentLine("Return code = " + quoteValue(entry.getValue()), 2));
	    }
	}
	return buffer.toString();
    }

    public List<ID> getElementIds() {
	// Returns a copy of the keys. It needs doRead to have run, because results is null until then.
	return new ArrayList<ID>(results.keySet());
    }

    public String getReturnCode(ID id) {
	// Returns null for an ID that was absent from the reply.
	return results.get(id);
    }

    @Override
    public MessageDescription getMessageDescription() {
	return MessageDescription.R_SET_USER_PERSISTENT_DATA;
    }

}
