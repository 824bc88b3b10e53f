/*
 * Decodes a get-processes response into Process records, each with the data sections it may read
 * or write. doRead reads the read timestamp and a process count. For each process it reads the
 * header fields, the data-section entries and four trailing counted groups whose entries are
 * skipped whole. Only data sections whose attachment type is 'E' are kept. getDescription,
 * getProcesses, getProcessCount and getProcess all work on the list doRead builds. Before doRead
 * runs, that list is an empty immutable list.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/** Lecture de la liste des processus */

public class HRResultGetProcesses extends HRResult {

    /**
     * Attachment type that keeps a data section. Sections read with any other attachment character
     * are read fully but discarded.
     */
    private static final char ATTACHMENT_TYPE_EXPLICIT = 'E';
    private static final long serialVersionUID          = 5744889320121792294L;

    /**
     * A process with its name, data structure, last update time in milliseconds and kept data
     * sections. All four are set only by doRead.
     */
    public static class Process implements Serializable {

        private static final long  serialVersionUID = -8860792151103114659L;
        private String             processName;
        private String             dataStructureName;
        private long               lastUpdateTimestamp;
        /**
         * Starts as an immutable empty list, which doRead replaces with a mutable list for each
         * process.
         */
        private List<DataSection>  dataSections     = Collections.emptyList();

        public String getDataStructureName() {
            return dataStructureName;
        }

        public String getName() {
            return processName;
        }

        public long getLastUpdateTimestamp() {
            return lastUpdateTimestamp;
        }

        public List<DataSection> getDataSections() {
            if (dataSections != null) {
                return Collections.unmodifiableList(dataSections);
            }
            else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * One data section a process is attached to, with its structure, name, read and write
     * permissions and last update time in milliseconds.
     */
    public static class DataSection implements Serializable {

        private static final long serialVersionUID = 2406545373867504201L;

        private String            name;
        private String            dataStructureName;
        private long              lastUpdateTimestamp;
        private boolean           readAllowed;
        private boolean           writeAllowed;

        public String getName() {
            return name;
        }

        public String getDataStructureName() {
            return dataStructureName;
        }

        public long getLastUpdateTimestamp() {
            return lastUpdateTimestamp;
        }

        public boolean isReadAllowed() {
            return readAllowed;
        }

        public boolean isWriteAllowed() {
            return writeAllowed;
        }

    }

    private long readTimestamp;
    /**
     * The immutable empty default lets getters and getDescription work before doRead, which
     * replaces it with a list presized to the process count.
     */
    private List<Process> processes = Collections.emptyList();

    @Override
    protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_GET_PROCESSES.getCode());
        readTimestamp = getTSAsLong();
        int processCount = getUInt(4);
        processes = new ArrayList<Process>(processCount);
        for (int i = 0; i < processCount; i++) {
            Process process = new Process();
            process.processName = getString(5);
            // The skip calls pass over fields that are not kept, and their sizes must match the
            // message layout or every later field shifts.
            skip(1);
            process.lastUpdateTimestamp = getTSAsLong();
            process.dataStructureName = getString(2);
            skip(3);
            int dataSectionCount = getUInt(3);
            // Presized for every section entry, but only explicit ones are added, so the kept list
            // can be shorter. For example, a count of 3 with attachments E, another character, E
            // keeps 2.
            process.dataSections = new ArrayList<HRResultGetProcesses.DataSection>(dataSectionCount);
            for (int j = 0; j < dataSectionCount; j++) {
                DataSection dataSection = new DataSection();
                dataSection.dataStructureName = getString(2);
                dataSection.name = getString(2);
                dataSection.readAllowed = getBoolean();
                dataSection.writeAllowed = getBoolean();
                skip(1);
                skip(1);
                skip(1);
                char attachement = getChar();
                // The timestamp is read even for sections that will be dropped, so the next entry
                // starts in the right place.
                dataSection.lastUpdateTimestamp = getTSAsLong();
                // Only explicitly attached data sections are kept
                if (ATTACHMENT_TYPE_EXPLICIT == attachement) {
                    process.dataSections.add(dataSection);
                }
            } // for j
            // Each trailing group is a count followed by fixed-size entries that are skipped
            // whole. For example, a command count of 2 skips 2 × 13 = 26.
            int menuCount = getUInt(1);
            for (int j = 0; j < menuCount; j++) {
                skip(20);
            }
            int commandCount = getUInt(4);
            for (int j = 0; j < commandCount; j++) {
                skip(13);
            }
            int procedureCount = getUInt(4);
            for (int j = 0; j < procedureCount; j++) {
                skip(23);
            }
            int procedureGroupCount = getUInt(4);
            for (int j = 0; j < procedureGroupCount; j++) {
                skip(22);
            }
            // The process is added only after its trailing groups are consumed, so the next
            // iteration starts at the next process.
            processes.add(process);
        } // for i
    }

    @Override
    public String getDescription() {
        // Prints the process count at indent 1, each process at indent 2 with its details at
        // indent 3, and data sections at indent 4. A section's structure and name are joined with
        // no separator.
        StringBuffer buffer = new StringBuffer(4096).append(TString.addIndentLine(resume(), 0));
        buffer.append(TString.addIndentLine(Integer.toString(processes.size()) + " process(es)", 1));
        for (Iterator<Process> iter2 = processes.iterator(); iter2.hasNext();) {
            Process curProcess = iter2.next();
            buffer.append(TString.addIndentLine("Process " + quoteValue(curProcess.processName), 2));
            buffer.append(TString.addIndentLine("Data structure = " + quoteValue(curProcess.dataStructureName), 3));
            buffer.append(TString.addIndentLine(
                    "Last update timestamp = "
                            + quoteValue(TFormatter.getIsoTimestampFormat().format(new Date(curProcess.lastUpdateTimestamp))),
                    3));
            buffer.append(TString.addIndentLine(Integer.toString(curProcess.dataSections.size()) + " data section(s)", 3));
            for (Iterator<DataSection> iter = curProcess.dataSections.iterator(); iter.hasNext();) {
                DataSection curDataSection = iter.next();
                buffer.append(TString.addIndentLine(
                        "Data section "
                                + quoteValue(curDataSection.getDataStructureName() + curDataSection.getName())
                                + ": Read allowed ? " + curDataSection.isReadAllowed() + " / Write allowed ? "
                                + curDataSection.isWriteAllowed(), 4));
            }
        }

        return buffer.toString();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_PROCESSES;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }

    /**
     * @return the processes
     */
    public List<Process> getProcesses() {
        // A null guard, so callers always receive a read-only list and never null.
        if (processes != null) {
            return Collections.unmodifiableList(processes);
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns process count.
     * 
     * @return process count
     */
    public int getProcessCount() {
        return processes != null ? processes.size() : 0;
    }

    /**
     * Returns process that have the given name.
     * 
     * @param name
     * @return the process having the given name, or null if there is no such process.
     */
    public Process getProcess(String name) {
        // Validate.isTrue throws IllegalArgumentException for a null, empty or whitespace-only
        // name. The scan then returns the first process whose name matches exactly, case included,
        // or null when none does.
        Validate.isTrue(!StringUtils.isBlank(name), "The given process name <" + name + "> is blank");
        for (Iterator<Process> iter = processes.iterator(); iter.hasNext();) {
            Process process = iter.next();
            if (name.equals(process.getName())) {
                return process;
            }
        }
        return null;
    }

}
