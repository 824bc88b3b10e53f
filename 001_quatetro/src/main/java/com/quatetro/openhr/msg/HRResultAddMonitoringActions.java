/*
 * Reads the answer to an add-monitoring-actions request. doRead first checks the result code, then
 * reads a four-char unsigned count of created rules, which getCreatedRuleCount returns and
 * getDescription prints.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

public class HRResultAddMonitoringActions  extends HRResult
{
    // MEMBERS -----------------------------------------------------------------

    private static final long serialVersionUID = 4631154214687231217L;

    private int createdRuleCount;

    // METHODS -----------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.quatetro.openhr.msg.HRResult#doRead(HRMessage)
     */
    protected void doRead(HRMessage request) throws IOException 
    {
        // checkCode throws on a system error or any other code, so the count is read only after
        // the expected code.
        checkCode(MessageDescription.R_ADD_MONITORING_ACTIONS.getCode());
        
        createdRuleCount = getUInt(4);
    }
    
    public String getDescription() 
    {
        // Initialize
        StringBuffer buffer = new StringBuffer(512);
       
        // The resume line sits at indent level 0 and the count at level 1 below it.
        buffer.append(
            TString.addIndentLine(resume(), 0));

        buffer.append(
            TString.addIndentLine(
                "Created rule count = " + Integer.toString(createdRuleCount), 
                1));

        return buffer.toString();
    }
    
    /* (non-Javadoc)
     * @see com.quatetro.openhr.msg.HRBaseMessage#getMessageDescription()
     */
    public MessageDescription getMessageDescription() 
    {
        return MessageDescription.R_ADD_MONITORING_ACTIONS;
    }
    
    // PUBLIC METHODS ----------------------------------------------------------
    
    public int getCreatedRuleCount()
    {
        // Stays 0 until doRead has run.
        return createdRuleCount;
    }

}
