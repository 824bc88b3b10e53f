/*
 * Builds a dispatcher request for the fixes of a set of programs, run by the executable named in
 * getExecutableCode. Names go into a HashSet, so duplicates are stored once, null names are
 * ignored, and the order in which doWrite and getDescription walk them is not defined. doWrite
 * writes the count in three positions followed by each name in a field of width 8.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Get program fixes message.
 */
public final class HRMsgGetProgramFixes
        extends AbstractDispatcherMessage {

    /** Serial UID */
    private static final long serialVersionUID = -2250179393258807129L;

    /** Program set */
    private Set<String> programs = new HashSet<String>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        addHeaderWithInstance(MessageDescription.S_DISPATCHER.getCode());
        // Takes the count from the set size, so it matches the number of names the loop below
        // writes.
        addUInt(programs.size(), 3);
        Iterator<String> it = programs.iterator();
        while (it.hasNext()) {
            String programName = it.next();
            addString(programName, 8);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        return new HRResultGetProgramFixes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return new StringBuffer(128).append(TString.addIndentLine(resume(), 0)).append(
                TString.addIndentLine(programs.size() + " program(s): "
                		+ StringUtils.join(programs.iterator(), ','), 1)).toString();
    }

    /**
     * Adds one program name.
     *
     * @param name The program name
     * @return This
     */
    public HRMsgGetProgramFixes addProgramName(final String name) {
        // Skips null, but an empty or blank name is still stored.
        if (name != null) {
            programs.add(name);
        }
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExecutableCode() {
        return "*FIXMON";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDispatcherServiceName() {
        return "GET_PROGRAM_FIXES";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isAttributeEnabled() {
        // Not handled
        return false;
    }

}
