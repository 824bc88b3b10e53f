/*
 * Builds the request that selects dossiers with an SQL statement and stores them as a population.
 * Callers fill the fields through the setters. doWrite, an override of the base message class,
 * checks the numeric ranges and, when a process name is set, the process's main data structure. It
 * then appends each field in a fixed order and width. doCreateResult supplies the matching result
 * object, and getDescription renders the same settings as indented text.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

@AttributeEnabled
public class HRMsgSelectAndStorePopulation extends HRUserMessage
{
    private static final long serialVersionUID = 4811059367331140677L;

    /**
     * Zero-based offset of the first dossier. doWrite sends it as firstDossier + 1 and only
     * accepts 0 to 99998.
     */
    private int firstDossier;
    
    private int maxDossiers;
    
    /**
     * Defaults to 9999, the largest value doWrite accepts for this field of width 4.
     */
    private int maxSeconds = 9999;
    
    /**
     * Must be set before doWrite or getDescription runs, because both call methods on it.
     */
    private HRMsgStorePopulation.Action action;
    
    private String dossierType;
    
    private String label;
    
    private String populationId;
    
    private String dataStructure;
    
    private String activity;
    
    /**
     * Passed through formatSQL before it is written. The setter caps it at 9999 characters.
     */
    private String sqlStatement;
    
    public HRMsgSelectAndStorePopulation()
    {
    }

    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultSelectAndStorePopulation();
    }
    
    /**
     * With a process name set, the process code is the data structure. Without one, the fixed code
     * "*T" is returned, and doWrite then skips the process check.
     */
    @Override
    public String getProcessCode()
    {
        return !StringUtils.isBlank(getProcessName())
            ? getDataStructure()
            : "*T";
    }
    
    @Override
    protected void doWrite() throws MessageException, IOException
    {
        // The header is appended before any of the checks below run.
        addHeaderWithRole(MessageDescription.S_SELECT_AND_STORE_POPULATION.getCode());
        // The main-data-structure check applies only when a process name is set, so getProcess is
        // reached only in that case.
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
        // Bounds for a zero-based offset. 0 is sent as 1 and 98 as 99, and 99998 is the largest
        // accepted because 99998 + 1 = 99999. An input of 99999 would give 100000, so it is
        // rejected, as is any negative value.
        if ( (firstDossier < 0) || (firstDossier + 1 > 99999) ) 
        {
            throw new MessageException(
                TString.format("Invalid firstDossier parameter : %1", TString.toString(firstDossier))
            );
        }
        addULong(firstDossier + 1, 5);
        // The last requested index must also fit. For example, firstDossier 100 with maxDossiers
        // 99900 gives 100000 and is rejected, while maxDossiers 99899 gives 99999 and passes. A
        // count of 0 is accepted.
        if ( (maxDossiers < 0) || (firstDossier + maxDossiers > 99999) ) 
        {
            throw new MessageException(
                TString.format("Invalid maxDossiers parameter : %1", TString.toString(maxDossiers))
            );
        }
        addULong(maxDossiers, 5);
        if ( (maxSeconds < 0) || (maxSeconds > 9999) ) 
        {
            throw new MessageException(
                TString.format("Invalid maxSeconds parameter : %1", TString.toString(maxSeconds))
            );
        }
        addULong(maxSeconds, 4);
        // From here the fields follow a fixed order with widths 1, 2, 19, 8, 3 and 36. The SQL
        // follows last as a variable string of width 4, so reordering these calls changes the
        // message layout.
        addUInt(action.getValue(), 1);
        addString(getDataStructure(), 2);
        addString(populationId, 19);
        addString(getActivity(), 8);
        addString(dossierType, 3);
        addString(label, 36);
        addVariableString(formatSQL(getSqlStatement()), 4);
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_SELECT_AND_STORE_POPULATION;
    }

    @Override
    public String getDescription()
    {
        // Shows the raw zero-based firstDossier, not the one-based value that doWrite sends.
        StringBuffer buf = new StringBuffer();
        buf.append(resume());
        TString.appendLine(buf);
        TString.appendIndent(buf, "First dossier offset = ", 1)
            .append(firstDossier);
        TString.appendLine(buf);
        TString.appendIndent(buf, "Max dossier count = ", 1)
            .append(maxDossiers);
        TString.appendLine(buf);
        TString.appendIndent(buf, "Max seconds = ", 1)
            .append(maxSeconds);
        TString.appendLine(buf);
        TString.appendIndent(buf, "Call type = ", 1)
            .append(quoteValue(action.getName()));
        TString.appendLine(buf);
        TString.appendIndent(buf, "Data structure = ", 1)
            .append(quoteValue(getDataStructure()));
        TString.appendLine(buf);
        TString.appendIndent(buf, "Dossier type = ", 1)
            .append(quoteValue(dossierType));
        TString.appendLine(buf);
        TString.appendIndent(buf, "Population ID = " + quoteValue(getPopulationId()), 1);
        TString.appendLine(buf);
        TString.appendIndent(buf, "Label = ", 1)
            .append(quoteValue(label));
        TString.appendLine(buf);
        TString.appendIndent(buf, "Activity ID = " + quoteValue(getActivity()), 1);
        TString.appendLine(buf);
        TString.appendIndent(buf, "SQL statement = ", 1)
            .append(quoteValue(getSqlStatement()));
        return buf.toString();
    }

    public void setFirstDossier(int firstDossierIndex)
    {
        this.firstDossier = firstDossierIndex;
    } 
    
    public void setMaxDossiers(int maxDossiers)
    {
        this.maxDossiers = maxDossiers;
    } 
    
    public void setMaxSeconds(int maxSeconds)
    {
        this.maxSeconds = maxSeconds;
    }
    
    public void setAction(HRMsgStorePopulation.Action action)
    {
        this.action = action;
    } 
    
    public void setDossierType(String dossierType)
    {
        this.dossierType = dossierType;
    } 
    
    public void setLabel(String label)
    {
        this.label = label;
    } 

    public int getFirstDossier()
    {
        return firstDossier;
    }

    public int getMaxDossiers()
    {
        return maxDossiers;
    }

    public int getMaxSeconds()
    {
        return maxSeconds;
    }

    public HRMsgStorePopulation.Action getAction()
    {
        return action;
    }

    public String getDossierType()
    {
        return dossierType;
    }

    public String getLabel()
    {
        return label;
    }

    public String getPopulationId()
    {
        return populationId;
    }

    public void setPopulationId(String populationId)
    {
        this.populationId = populationId;
    }

    public String getDataStructure()
    {
        return dataStructure;
    }

    /**
     * Sets the data structure of the process.
     * @param dataStructure The data structure (2 chars max) of the process
     * @throws IllegalArgumentException Given data structure is invalid (more than 2 chars length)
     */
    public void setDataStructure(String dataStructure)
        throws IllegalArgumentException
    {
        // A null value skips the length check and is stored as is. Only non-null values are
        // limited to 2 characters.
        if ( null != dataStructure )
        {
            Validate.isTrue(
                dataStructure.length() <= 2,
                "The given data structure is too long (" 
                    + Integer.toString(dataStructure.length()) + " chars, max is 2 chars)"
            );
        }
        this.dataStructure = dataStructure;
    }

    public String getActivity()
    {
        return activity;
    }

    /**
     * Sets the activity ID of the message.
     * @param activity The activity ID (20 chars max)
     * @throws IllegalArgumentException Given activity is too long
     */
    public void setActivity(String activity)
        throws IllegalArgumentException
    {
        // Null is accepted without a check. Any other value may be up to 20 characters here.
        if ( null != activity )
        {
            Validate.isTrue(
                activity.length() <= 20,
                "The given activity ID is too long (" 
                    + Integer.toString(activity.length()) + " chars), max is 20 chars"
            );
        }
        this.activity = activity;
    }

    public String getSqlStatement()
    {
        return sqlStatement;
    }

    /**
     * Sets the SQL statement used to select dossiers.
     * @param sqlStatement A SQL statement (9999 chars max)
     * @throws IllegalArgumentException Given SQL statement is too long
     */
    public void setSqlStatement(String sqlStatement)
        throws IllegalArgumentException
    {
        // Null is accepted. Any other value is limited to 9999 characters before it reaches
        // formatSQL in doWrite.
        if ( null != sqlStatement )
        {
            Validate.isTrue(
                sqlStatement.length() <= 9999,
                "The given SQL statement is too long (" 
                    + Integer.toString(sqlStatement.length()) + " chars, max is 9999 chars)"
            );
        }
        this.sqlStatement = sqlStatement;
    }

    /**
     * Declared final, so subclasses cannot change the true result.
     */
    @Override
    protected final boolean isAttributeEnabled()
    {
        return true;
    }
    
}
