package com.quatetro.openhr.msg;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Get processes message.
 */
public class HRMsgGetProcesses
        extends HRAnonymousMessage {

    /** Serial UID */
    private static final long serialVersionUID = -2909897867489880770L;

    /** Process set */
    private Set<String> processes = new HashSet<String>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected HRResult doCreateResult() {
        // Result object that parses this message's reply.
        return new HRResultGetProcesses();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doWrite()
            throws MessageException, IOException {
        // Wire layout: header, "PS" selector, upper-cased language, 4-digit count, then per
        // process a 5-char name and 3 blanks. HashSet order is unspecified, so entry order can
        // vary between runs.
        addHeaderWithInstance(MessageDescription.S_GET_ENTITY.getCode());
        addString("PS", 2);
        addChar(Character.toUpperCase(getSession().getLanguage()));
        addUInt(processes.size(), 4);
        Iterator<String> it = processes.iterator();
        while (it.hasNext()) {
            String processName = it.next();
            addString(processName, 5);
            addWhitespace(3);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        // Names are joined in the set's iteration order, which is unspecified.
        return new StringBuffer(256).append(TString.addIndentLine(resume(), 0))
                .append(TString.addIndentLine(
                		Integer.toString(processes.size()) + " process(es): " + StringUtils.join(processes.iterator(), ","), 
                		1)).toString();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns <code>*I</code>.
     * </p>
     */
    @Override
    public String getProcessCode() {
        return "*I";
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method always returns {@link MessageDescription#S_GET_ENTITY}.
     * </p>
     */
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_GET_ENTITY;
    }

    /**
     * Adds one process name.
     * <p>
     * If a null process name is given, nothing is done.
     * </p>
     *
     * @param processName
     *            The process name
     * @return This
     */
    public HRMsgGetProcesses addProcess(final String processName) {
        if (processName != null) {
            // "*SBOR" is never added. A warning is logged instead and the call still returns this.
            if ("*SBOR".equals(processName)) {
                OPHRCLogger.main.warn("2005", new Object[0]);
            } else {
                processes.add(processName);
            }
        }
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String resume() {
        return super.resume() + "_PROCESSES";
    }

    /**
     * Returns the process set.
     *
     * @return The process set
     */
    public Set<String> getProcesses() {
        // The returned view is read-only, and callers never receive null.
        if (processes != null) {
            return Collections.unmodifiableSet(processes);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Returns the process count.
     *
     * @return The process count
     */
    public int getProcessCount() {
        return processes != null ? processes.size() : 0;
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
