/*
 * Parses an entity-labels reply into an ordered map and renders it as text. Each key is an entity
 * id, or an id followed by a role code, and maps to a label. doRead reads a reply-level timestamp,
 * a type and a language, then for each entity its id and a run of typed labels.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HRResultGetEntityLabels extends HRResult {

	private static final long serialVersionUID = 3896394837359185047L;
	
	private Map<String, String> labels = new LinkedHashMap<String, String>();
	private long readTimestamp;
	private char language;
	
    @Override
    public MessageDescription getMessageDescription() {
	    return MessageDescription.R_GET_ENTITY_LABELS;
	}

	@Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(4096);
        buffer.append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine("Read timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(this.readTimestamp))), 1));
        buffer.append(TString.addIndentLine("Entity count = " + Integer.toString(labels.size()), 1));
        int count = 0;
        Iterator<String> it = labels.keySet().iterator();
        while (it.hasNext()) {
        	String id = it.next();
            buffer.append(TString.addIndentLine("Entity #" + Integer.toString(++count) + ": " + id + " = " + quoteValue(labels.get(id)), 2));
        }
        return buffer.toString();
    }	
	
	@Override
	protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_GET_ENTITY_LABELS.getCode());
        this.readTimestamp = getTSAsLong();
        // Read once for the whole reply; the key rule below compares it with each label's own
        // type.
        String type = getString(2);
        this.language = getChar();
        int count = getUInt(4);
        for (int j = 0; j < count; j++) {
            String id = getString(8);
            int labelCount = getUInt(5);
            for (int k = 0; k < labelCount; k++) {
                // For any pair other than the role case, every label of an entity is stored under
                // the bare id, so the last one read wins. In the role case, id "A1" and code "B2"
                // give the key "A1B2", with no separator.
                String type2 = getString(2);
                String code = getString(8);
                String label = getVariableString(8);
                // Role labels of an "IN" entity are keyed by entity id followed by role code
                if (("IN".equals(type)) && ("RL".equals(type2))) labels.put(id + code, label);
                else labels.put(id, label);
            }
        }		
	}

	public Map<String, String> getLabels() {
		// Returns a copy that keeps insertion order, so callers cannot change this result's map.
		return new LinkedHashMap<String, String>(labels);
	}
	
	public char getLanguage() {
		return language;
	}
	
	public long getReadTimestamp() {
		return readTimestamp;
	}

}
