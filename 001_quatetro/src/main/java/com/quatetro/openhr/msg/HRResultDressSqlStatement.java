/*
 * Decodes the data buffer of a dress-SQL-statement service reply: a timestamp, a count, and that
 * many variable-length statements. doReadDataBuffer fills the map once, with keys 0 to count-1.
 * getStatement, getStatementsAsList and getStatements then read the map, and getDescription lists
 * the statements in key order.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class HRResultDressSqlStatement extends HRResultService {

    private static final long serialVersionUID = 5860730516211310507L;

    /**
     * Keys are the zero-based positions assigned in doReadDataBuffer; the initial capacity 10 only
     * sizes the table and is not a limit.
     */
    private Map<Integer, String> statements = new HashMap<Integer, String>(10);
    private Timestamp timestamp;

    protected void doReadDataBuffer() throws IOException {
        timestamp = getTS();

        // Count read with width 3. A count of 0 leaves the map empty, and getDescription then
        // reports "No SQL statement".
        int count = getUInt(3);
        for (int i = 0; i < count; i++) {
            String statement = getVariableString(8);
            statements.put(new Integer(i), statement);
        }
    }

 
    public String getDescription() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append(TString.addIndentLine(resume() + " (DRESS_SQL_STATEMENTS)", 0));

        if (statements.isEmpty()) {
            sb.append(TString.addIndentLine("No SQL statement", 1));
        }
        else {
            sb.append(TString.addIndentLine(Integer.toString(statements.size()) + " dressed SQL statement(s) ", 1));
            // HashMap iteration order is unspecified, so the keys are copied into a TreeSet to
            // list the statements in ascending key order.
            Set<Integer> keys = new TreeSet<Integer>(statements.keySet());
            int index = 0;
            for (Iterator<Integer> iter = keys.iterator(); iter.hasNext();) {
                Integer curKey = iter.next();
                String statement = statements.get(curKey);
                // index counts from 0 and, because keys run from 0 to n-1, it matches the key
                // printed on the next line.
                sb.append(TString.addIndentLine("SQL statement #" + Integer.toString(index), 2));
                sb.append(TString.addIndentLine("Key = " + curKey.intValue(), 3));
                sb.append(TString.addIndentLine("SQL statement = " + quoteValue(statement), 3));
                index++;
            }
        }
        return sb.toString();
    }


    // Return the statement for the given key code
    public String getStatement(int i) {
        // Returns null for a key outside 0 to count-1.
        return statements.get(new Integer(i));
    }

    // Return the statements as a List
    public List<String> getStatementsAsList() {
        // Relies on the keys being exactly 0 to size-1, because each key is used as an array slot:
        // with 3 statements, keys 0, 1 and 2 fill result[0..2]. Arrays.asList returns a fixed-size
        // list backed by this array.
        String[] result = new String[statements.size()];
        Set<Integer> keys = new TreeSet<Integer>(statements.keySet());
        for (Iterator<Integer> iter = keys.iterator(); iter.hasNext();) {
            Integer curKey = iter.next();
            result[curKey.intValue()] = statements.get(curKey);
        }
        return Arrays.asList(result);
    }

    // Return a copy of the statements as a Map keyed on the key code
    public Map<Integer, String> getStatements() {
        return new HashMap<Integer, String>(statements);
    }

    public int getStatementCount() {
        return statements.size();
    }


    public Timestamp getTimestamp() {
        return timestamp;
    }
}
