/*
 * Refresh request for the current instance that carries a set of process names. doWrite writes the
 * S_REFRESH_INSTANCE instance header, adds *SBOR to the set, then writes the count and each name.
 * getDescription prints the count and the comma-joined names. The names live in a TreeSet, so they
 * come out in natural string order without duplicates.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.OpenHRUtils;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class HRMsgRefreshInstance extends HRAnonymousMessage
{
    private static final long serialVersionUID = 8503899708700046043L;

    private Set<String> processes = new TreeSet<>();

    /**
     * Header Process names
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        addHeaderWithInstance(MessageDescription.S_REFRESH_INSTANCE.getCode());

        // Mandatory process
        addProcess("*SBOR");

        // Processes
        processes = new TreeSet<>(OpenHRUtils.removeBlankStrings(processes));
        if (processes != null && !processes.isEmpty()) {
            // Example: with {PAY} set, *SBOR is added first, so the count 2 is written, then
            // *SBOR, then PAY.
            addUInt(processes.size(), 4);
            for (Iterator<String> it = processes.iterator(); it.hasNext();) {
                String processName = it.next();
                addString(processName, 5);
            }
        }
        else {
            addUInt(0, 4);
        }
    }

    /**
     * Initializes message result.
     */
    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultRefreshInstance();
    }

    /**
     * Returns an empty string, as this message has no executable.
     * 
     * @return An empty string
     * 
     * @see HRMessage#getProcessCode()
     */
    @Override
    public String getProcessCode()
    {
        return "";
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_REFRESH_INSTANCE;
    }

    @Override
    public String getDescription()
    {
        // Resume
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(TString.addIndentLine(resume(), 0));

        // Process list
        buffer.append(TString.addIndentLine(
            Integer.toString(processes.size()) + " process(es)",
            1));

        // Names print one level below the count, e.g. *SBOR,PAY; before doWrite has run, *SBOR
        // appears only if a caller added it.
        buffer.append(TString.addIndentLine(StringUtils.join(
            processes.iterator(),
            ','), 2));

        return buffer.toString();
    }

    public void setProcesses(Set<String> processes)
    {
        // Null becomes an empty set, so size and add calls always have a set; non-null input is
        // copied rather than shared.
        if (processes != null)
            this.processes = new TreeSet<>(processes);
        else
            this.processes = new TreeSet<>();
    }

    public HRMsgRefreshInstance addProcess(String processName)
    {
        // Null is skipped because a TreeSet with natural ordering cannot hold null.
        if (processName != null) {
            processes.add(processName);
        }
        return this;
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return false;
    }
}
