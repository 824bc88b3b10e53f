package com.quatetro.openhr.msg;

import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Message used for listing the populations of a data structure.
 */
@AttributeEnabled
public class HRMsgListPopulations
    extends
        HRUserMessage
{
    private static final long serialVersionUID = 6743337850823387419L;

    private String dataStructureName;
    private String dossierType;

    @Override
    public String getProcessCode()
    {
        return "*T";
    }

/**
     * Returns the name of the data structure on which to search other populations.
     */
    public String getDataStructureName()
    {
        return dataStructureName;
    }

/**
     * Returns The dossier type.
     */
    public String getDossierType()
    {
        return dossierType;
    }

/**
     * Sets the type of dossier for the search.
     */
    public void setDossierType(String dossierType)
    {
        this.dossierType = dossierType;
    }

/**
     * Sets the name of the data source for the search.
     */
    public void setDataStructureName(String dataStructureName)
    {
        this.dataStructureName = dataStructureName;
    }

    /**
    * Initializes message result.
    */
    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultListPopulations();
    }

    /**
    * Header
    * Data structure
    * Dossier type
    */
    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        // The header must come first; the data structure and dossier type follow in this fixed
        // order.
        addHeaderWithRole(MessageDescription.S_LIST_POPULATIONS.getCode());

        // Data structure
        if(StringUtils.isBlank(dataStructureName))
        {
            throw new MessageException("The data structure is blank");
        }
        addString(dataStructureName, 2);

        // Dossier type
        addString(dossierType, 3);
    }



    @Override
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(128);
        buffer
            .append(TString.addIndentLine(resume(), 0))
            .append(
                TString.addIndentLine(
                    "Data structure = "
                        + quoteValue(dataStructureName),
                    1))
            .append(TString.addIndentLine(
                "Dossier type = " + quoteValue(dossierType),
                1));

        return buffer.toString();
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_LIST_POPULATIONS;
    }

    /**
     * The process is fixed by this message type, so any attempt to set one always throws, whatever
     * the argument.
     */
    @Override
    public final void setProcessName(String processName)
    {
        throw new UnsupportedOperationException(
            "Can't specify a process name for message <"
                + getMessageDescription().getLabel()
                + "> since message is handled by process *SBOR");
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return true;
    }

}
