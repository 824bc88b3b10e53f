/*
 * Builds the request that removes one population under process code *T. doWrite writes a role
 * header and then the population ID in a 19-position field. The ID is only stored by
 * setPopulationId and is not checked here. setProcessName always throws, so the process name
 * cannot be overridden.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

/**
 * Message to remove a population.
 */
@AttributeEnabled
public class HRMsgDeletePopulation extends HRUserMessage {
    private static final long serialVersionUID = -4342356595115685225L;
    /**
     * Stays null until setPopulationId is called, and it is written and described as it stands.
     */
    private String populationId;

    /**
     * Set the population ID.
     * @param populationId
     */
    public void setPopulationId(String populationId) {
        this.populationId = populationId;
    }

    @Override
    protected HRResult doCreateResult() {
        return new HRResultDeletePopulation();
    }

    /**
     * @return process code *T
     */
    @Override
    public String getProcessCode() {
        return "*T";
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        this.addHeaderWithRole(MessageDescription.S_DELETE_POPULATION.getCode());
        // The ID is written as given, with no null or blank check before the write.
        this.addString(populationId, 19);  // The given population ID
    }

    @Override
    public String getDescription() {
        return new StringBuffer(128)
            .append(TString.addIndentLine(this.resume(), 0))
            .append(TString.addIndentLine("Population ID = " + quoteValue(populationId), 1))
            .toString();
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_DELETE_POPULATION;
    }

    /**
     * Since message is handled by process *SBOR, process name can't be specified
     * @see com.quatetro.openhr.msg.HRMessage#setProcessName(java.lang.String)
     */
    @Override
    public final void setProcessName(String processName) {
        // Throws unconditionally, and because the method is final, subclasses cannot bring back
        // process-name setting.
        throw new UnsupportedOperationException(
            "Can't specify a process name for message <" +
            this.getMessageDescription().getLabel() +
            "> since message is handled by process *SBOR");
    }

    public String getPopulationId() {
        return this.populationId;
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return true;
    }

}
