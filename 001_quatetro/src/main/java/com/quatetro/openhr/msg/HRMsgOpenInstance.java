/*
 * Request that opens an instance, written with a header that carries no instance. It holds the
 * language, a debug flag, the application ID, the previous application and instance IDs, and a
 * sorted set of process names. Setters and addProcess fill the fields, and doWrite emits them in
 * that order after first adding *SBOR to the set. Because doWrite changes the process set, a
 * description taken after writing lists *SBOR, while one taken before may not.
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

public class HRMsgOpenInstance extends HRAnonymousMessage
{
    private static final long serialVersionUID = -5137369516356654384L;

    private String applicationId;

    private String previousApplicationId;

    private String previousInstanceId;

    /**
     * Default is a blank; doWrite also turns '\0' into a blank, so either value is sent as a
     * space.
     */
    private char language = ' ';

    private boolean debug;

    /**
     * The TreeSet keeps names sorted and without duplicates, so adding *SBOR on every write still
     * leaves one entry.
     */
    private Set<String> processes = new TreeSet<>();

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultOpenInstance();
    }

    @Override
    public String getProcessCode()
    {
        return "";
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_OPEN_INSTANCE;
    }

    @Override
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(256);

        // Resume
        buffer.append(TString.addIndentLine(resume(), 0));

        // Application ID
        buffer.append(TString.addIndentLine("Application ID = "
            + quoteValue(applicationId), 1));

        // Previous application ID
        buffer.append(TString.addIndentLine("Previous application ID = "
            + quoteValue(previousApplicationId), 1));

        // Previous instance ID
        buffer.append(TString.addIndentLine("Previous instance ID = "
            + quoteValue(previousInstanceId), 1));

        // Language
        buffer
            .append(TString.addIndentLine("Language = " + quoteValue(language),
                1));

        // Processes
        if(processes == null || processes.isEmpty()){
            // A null or empty set prints No process; otherwise the names are joined by commas,
            // e.g. 2 process(es): *SBOR,PAY.
            buffer.append(TString.addIndentLine("No process", 1));
        }else{
            buffer.append(TString.addIndentLine(
                Integer.toString(processes.size())
                    + " process(es): "
                    + StringUtils.join(processes.iterator(), ','),
                1));
        }

        return buffer.toString();
    }

    /**
     * <ul>
     * <li>Header</li>
     * <li>Language</li>
     * <li>Debug</li>
     * <li>Application ID</li>
     * <li>Previous application ID</li>
     * <li>Previous instance ID</li>
     * <li>Process names</li>
     * </ul>
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        addHeaderWithoutInstance(MessageDescription.S_OPEN_INSTANCE.getCode());

        // Language, blank when unset
        if (language == '\0')
            addChar(' ');
        else
            addChar(language);

        // Debug
        addBoolean(debug);

        // Application ID
        addString(applicationId, 12);

        // Previous application ID
        addString(previousApplicationId, 13);

        // Previous instance ID
        addString(previousInstanceId, 4);

        // Mandatory process
        addProcess("*SBOR");

        // Processes
        processes = new TreeSet<>(OpenHRUtils.removeBlankStrings(processes));
        if(processes != null && !processes.isEmpty()){
            // Count, then names: with {PAY} set, the set becomes {*SBOR, PAY} and the body ends
            // with 2, then *SBOR, then PAY in TreeSet order.
            addUInt(processes.size(), 4);
            for(Iterator<String> it = processes.iterator(); it.hasNext();){
                String processName = it.next();
                addString(processName, 5);
            }
        }else{
            addUInt(0, 4);
        }

    }

    public void setApplicationId(String applicationId)
    {
        this.applicationId = applicationId;
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public void setLanguage(char language)
    {
        this.language = language;
    }

    public void setPreviousApplicationId(String previousApplicationId)
    {
        this.previousApplicationId = previousApplicationId;
    }

    public void setPreviousInstanceId(String previousInstanceId)
    {
        this.previousInstanceId = previousInstanceId;
    }

    public void setProcesses(Set<String> processes)
    {
        // A null argument becomes an empty TreeSet, so addProcess and doWrite always have a set; a
        // non-null set is copied, so the caller's set is not shared.
        if (processes != null)
            this.processes = new TreeSet<>(processes);
        else
            this.processes = new TreeSet<>();
    }

    public HRMsgOpenInstance addProcess(String processName)
    {
        // Null names are skipped, since a TreeSet with natural ordering throws on null.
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
