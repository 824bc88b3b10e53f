/*
 * Builds the request that selects dossiers with an SQL statement, without storing them. It reuses
 * the data structure, population ID, activity and SQL getters inherited from
 * AbstractPopulationMessage. doWrite appends the header, then runs checkConsistency, then checks
 * the process's main data structure when a process name is set. After that it validates and writes
 * the offset, count, time limit, data structure, population ID, activity and SQL, in that order.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

@AttributeEnabled
public class HRMsgSelectPopulation extends AbstractPopulationMessage
{
    private static final long serialVersionUID = 3259392655071566103L;

    /**
     * Zero-based. It is written as firstDossier + 1, so 0 is sent as 1.
     */
    private int firstDossier;
    
    private int maxDossiers;
    
    /**
     * Defaults to 9999, the largest value the range check in doWrite accepts.
     */
    private int maxSeconds = 9999;
    
    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultSelectPopulation();
    }
    
    @Override
    public String getProcessCode()
    {
        return !StringUtils.isBlank(getProcessName())
            ? getDataStructure()
            : "*T";
    }
    
    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_SELECT_POPULATION;
    }

    @Override
    public String getDescription()
    {
        // Lists the raw zero-based offset, and each line has an indent of level 1 under the resume
        // line.
        return new StringBuffer(128)
            .append(TString.addIndentLine(resume(), 0))
            .append(TString.addIndentLine("SQL statement = " + quoteValue(getSqlStatement()), 1))
            .append(TString.addIndentLine("First dossier offset = " + TString.toString(firstDossier), 1))
            .append(TString.addIndentLine("Max dossier count = " + TString.toString(maxDossiers), 1))
            .append(TString.addIndentLine("Max seconds = " + TString.toString(maxSeconds), 1))
            .append(TString.addIndentLine("Population ID = " + quoteValue(getPopulationId()), 1))
            .append(TString.addIndentLine("Activity ID = " + quoteValue(getActivity()), 1))
            .toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException
    {
        addHeaderWithRole(MessageDescription.S_SELECT_POPULATION.getCode());
        // checkConsistency runs before the process lookup and the range checks, so its failures
        // are raised first.
        checkConsistency();
        if ( !StringUtils.isBlank(getProcessName()) )
        {
            HRProcess process = getProcess();
            if ( !checkProcessMainDataStructure(process, getDataStructure()) )
            {
                throw new MessageException(
                    TString.format(
                        "Error: Process %1 hasn't as main data structure %2",
                        process.getProcessName(),
                        getDataStructure()
                    )
                );
            }
        }
        // Accepts 0 to 99998, which are sent one-based as 1 to 99999.
        if ( (firstDossier < 0) || (firstDossier + 1 > 99999) )
        {
            throw new MessageException(
                TString.format("Invalid firstDossier parameter: %1", TString.toString(firstDossier))
            );
        }
        addULong(firstDossier + 1, 5);
        // The sum firstDossier + maxDossiers must stay within 99999. For example, 50000 + 50000 =
        // 100000 fails, while 50000 + 49999 passes.
        if ( (maxDossiers < 0) || (firstDossier + maxDossiers > 99999) )
        {
            throw new MessageException(
                TString.format("Invalid maxDossier parameter: %1", TString.toString(maxDossiers))
            );
        }
        addULong(maxDossiers, 5);
        if ( (maxSeconds < 0) || (maxSeconds > 9999) )
        {
            throw new MessageException(
                TString.format("Invalid maxSeconds parameter: %1", TString.toString(maxSeconds))
            );
        }
        addULong(maxSeconds, 4);
        addString(getDataStructure(), 2);
        // The population ID is written with width 20, followed by the activity with width 8 and
        // the formatted SQL as a variable string.
        addString(getPopulationId(), 20);
        addString(getActivity(), 8);
        addVariableString(formatSQL(getSqlStatement()), 4);
    }
    
    public void setFirstDossier(int firstDossier)
    {
        this.firstDossier = firstDossier;
    }
    
    public int getFirstDossier()
    {
        return firstDossier;
    }
    
    public void setMaxDossiers(int maxDossiers)
    {
        this.maxDossiers = maxDossiers;
    } 
    
    public int getMaxDossiers()
    {
        return maxDossiers;
    } 
    
    public void setMaxSeconds(int maxSeconds)
    {
        this.maxSeconds = maxSeconds;
    }
    
    public int getMaxSeconds()
    {
        return maxSeconds;
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return true;
    }

    @Override
    public void setProcessName(String processName)
    {
        super.setProcessName(processName);
    }
}
