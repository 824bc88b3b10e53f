/*
 * Builds a request to count the items of a population, always under process code *T. doWrite first
 * runs checkConsistency. It then writes a role header, followed by a fixed-width data structure,
 * population ID and activity, and a variable-length formatted SQL statement. Attributes are
 * enabled, and an attempt to change the process name only logs a warning.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * A message that counts the number of items in a specific population
 * <p>Process *T is hardcoded, no other process is possible</p>
 */
@AttributeEnabled
public class HRMsgCountPopulation extends AbstractPopulationMessage {
    private static final long serialVersionUID = -5358029813834147110L;

    @Override
    protected HRResult doCreateResult() {
        return new HRResultCountPopulation();
    }

    @Override
    public String getProcessCode() {
        return "*T";
    }

    @Override
    public void setProcessName(String processName) {
        // The name is never stored, so getProcessCode keeps returning *T and the caller is only
        // warned through the logger.
        OPHRCLogger.main.warn("2012", new Object[]{processName});
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_COUNT_POPULATION;
    }

    @Override
    public String getDescription() {
        return new StringBuffer(128)
            .append(TString.addIndentLine(this.resume(), 0))
            .append(TString.addIndentLine("SQL statement = " + quoteValue(getSqlStatement()), 1))
            .append(TString.addIndentLine("Data structure = " + quoteValue(getDataStructure()), 1))
            .append(TString.addIndentLine("Population ID = " + quoteValue(getPopulationId()), 1))
            .append(TString.addIndentLine("Activity ID = " + quoteValue(getActivity()), 1))
            .toString();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        // Called before the header is added, so these checks run ahead of any writing.
        this.checkConsistency();

        this.addHeaderWithRole(MessageDescription.S_COUNT_POPULATION.getCode());
        this.addString(getDataStructure(), 2);  // Datastructure
        this.addString(getPopulationId(), 20);  // Population ID
        this.addString(getActivity(), 8);  // Activity
        // The SQL goes through formatSQL before it is written as a variable-length field.
        this.addVariableString(this.formatSQL(getSqlStatement()), 4);  // SQL statement
   }

    @Override
    protected final boolean isAttributeEnabled() {
        return true;
    }
}
