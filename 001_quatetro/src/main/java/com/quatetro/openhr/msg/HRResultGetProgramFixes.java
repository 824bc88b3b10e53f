package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents the message response used to return the array of modifications which affect each program of the
 * dispatcher's infrastructure.
 * 
 */

public class HRResultGetProgramFixes extends AbstractDispatcherResult {

    private static final long      serialVersionUID    = -3428752622175844256L;

    private Map<String, List<String>> programs;

    public HRResultGetProgramFixes() {
        programs = new HashMap<String, List<String>>();
    }

    @Override
    protected void doRead(HRMessage message) throws IOException {
        // Shares the dispatcher response code; the service name tells this result apart.
        checkCode(MessageDescription.R_DISPATCHER.getCode());
        int programCount = getUInt(3);
        for (int i = 0; i < programCount; i++) {
            String programName = getString(8);
            List<String> fixes = new ArrayList<String>();
            int fixCount = getUInt(3);
            for (int j = 0; j < fixCount; j++) {
                String fix = getString(8);
                // Each fix carries a flag; only flagged fixes are kept, so a program may map to an
                // empty list.
                if (getBoolean()) {
                    fixes.add(fix);
                }
            }
            // A repeated program name replaces the earlier entry's fixes.
            programs.put(programName, fixes);
        }
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(128).append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine(programs.size() + " program(s)", 1));
        // HashMap iteration, so program order in the description is not the order received.
        for (Iterator<String> it = programs.keySet().iterator(); it.hasNext();) {
            String programName = it.next();
            List<String> fixes = programs.get(programName);
            buffer.append(TString.addIndentLine("Program " + programName + " has " + fixes.size() + " fixes: "
                    + StringUtils.join(fixes.iterator(), ','), 2));
        }
        return buffer.toString();
    }

    /**
     * 
     * @return a map containing the list of program fixes stored as lists associated to the program's name key.
     */
    public Map<String, List<String>> getProgramFixes() {
        // Shallow copy: the map is new but the fix lists are shared with this result.
        return new HashMap<String, List<String>>(programs);
    }

    /**
     * 
     * @param programName
     * @return the fixes that applied to the program whose name has as given in parameter
     */
    public final List<String> getProgramFixes(String programName) {
        List<String> fixes = programs.get(programName);
        if (fixes == null) {
            // Unknown programs give an immutable empty list, never null.
            fixes = Collections.emptyList();
        }
        return fixes;
    }

    @Override
    protected String getDispatcherServiceName() {
        return "GET_PROGRAM_FIXES";
    }

}
