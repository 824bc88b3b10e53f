package com.quatetro.openhr.msg;

import com.quatetro.openhr.CompositePrimaryKey;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Checks candidate primary keys against a data structure. Uses the caller's role; the data
 * structure name is the process code.
 */
@AttributeEnabled
public class HRMsgResolveNudoss extends HRUserMessage
{
    private static final long serialVersionUID = -1571821476744856405L;

    /**
     * Data structure name.
     */
    private String dataStructureName;
    /**
     * List of primary keys
     */
    private List<CompositePrimaryKey> primaryKeys =
        new ArrayList<>(16);

    /**
     * Initializes message result.
     */
    @Override
    protected HRResult doCreateResult()
    {
        return new HRResultResolveNudoss();
    }

    /**
     * Returns the data structure name, used as process code.
     * 
     * @return The data structure name
     * 
     * @see HRMessage#getProcessCode()
     */
    @Override
    public String getProcessCode()
    {
        // Unset until setDataStructureName is called, so this can return null.
        return getDataStructureName();
    }

    /**
     * Returns the name of the datastructure on which the message bears.
     * 
     * @return The name of the datastructure on which the message bears.
     */
    public String getDataStructureName()
    {
        return dataStructureName;
    }

    /**
     * Returns the number of primary candidate keys to check.
     * 
     * @return The number of primary candidate keys to check.
     */
    public int getPrimaryKeyCount()
    {
        return (primaryKeys != null) ? primaryKeys.size() : 0;
    }

    /**
     * Returns the index-th primary candidate key to check.
     * 
     * @return The index-th primary <b>candidate</b> key to check.
     */
    public CompositePrimaryKey getPrimaryKey(int index)
    {
        // An out-of-range index throws IndexOutOfBoundsException.
        return primaryKeys.get(index);
    }

    @Override
    public MessageDescription getMessageDescription()
    {
        return MessageDescription.S_RESOLVE_NUDOSS;
    }

    @Override
    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer(256);

        // Resume
        buffer.append(TString.addIndentLine(resume(), 0));

        // DataStructureName
        buffer.append(TString.addIndentLine(
            "Data structure name = " + dataStructureName,
            1));

        // Primary key list
        buffer.append(TString.addIndentLine(
            "Primary key count = " + TString.toString(getPrimaryKeyCount()),
            1));
        int i = 0;
        for (Iterator<CompositePrimaryKey> it = primaryKeys.iterator(); it.hasNext(); i++) {
            CompositePrimaryKey key = it.next();
            buffer.append(TString.addIndentLine(
                "Key[" + TString.toString(i) + "] = "
                    + TString.toString(key.getValues()),
                2));
        }

        return buffer.toString();
    }

    /*
             * <ul>
             * <li>Header</li>
             * <li>Data structure name</li>
             * <li>Primary key count</li>
             * <li>Primary key list</li>
             * </ul>
             */
    @Override
    @SuppressWarnings("deprecation")
    protected void doWrite()
        throws
            MessageException,
            IOException
    {
        addHeaderWithRole(MessageDescription.S_RESOLVE_NUDOSS.getCode());

        // Data structure
        IHRDataStructure dataStructure;
        // The name must resolve in the dictionary; the lookup also provides the key items used to
        // encode each key.
        dataStructure = getDictionary().getDataStructureByName(dataStructureName);
        if (dataStructure == null) {
            OPHRCLogger.main.error("3025", new Object[]{dataStructureName});
            // An unknown name is logged, then aborts the write after the header has already been
            // added.
            throw new MessageException(TString.format(
                "Unknown datastructure '%1'",
                dataStructureName));
        }
        addString(dataStructureName, 2);
        
        // Writing keys
        addUInt(getPrimaryKeyCount(), 4);
        IHRItem[] items = 
            dataStructure.getKeyItems().toArray(new IHRItem[0]);
        for (Iterator<CompositePrimaryKey> it = primaryKeys.iterator(); it.hasNext();) {
            CompositePrimaryKey key = it.next();
            // Each key's values are encoded against the data structure's key items, in getKeyItems
            // order.
            setKey(key.getValues(), items);
        }
        
    }

    /**
     * Sets the name of the datastructure on which the message bears.
     * 
     * @param dataStructureName The name of the datastructure on which the
     *            message bears.
     */
    public void setDataStructureName(String dataStructureName)
    {
        this.dataStructureName = dataStructureName;
    }

    public HRMsgResolveNudoss addPrimaryKey(CompositePrimaryKey primaryKey)
    {
        // Null keys are ignored.
        if (primaryKey != null) {
            primaryKeys.add(primaryKey);
        }
        return this;
    }

    public HRMsgResolveNudoss addPrimaryKeys(Collection<CompositePrimaryKey> primaryKeys)
    {
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            this.primaryKeys.addAll(primaryKeys);
        }
        return this;
    }

    /**
     * Sets the primary candidate keys to check.
     * 
     * @param primaryKeys The primary candidate keys to check.
     * 
     * @see HRMsgResolveNudoss#getPrimaryKey(int)
     */
    public void setPrimaryKeys(Collection<CompositePrimaryKey> primaryKeys)
    {
        // Replaces the whole list; null or empty clears it.
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            this.primaryKeys.clear();
            this.primaryKeys.addAll(primaryKeys);
        }
        else {
            this.primaryKeys.clear();
        }
    }

    @Override
    protected final boolean isAttributeEnabled()
    {
        return true;
    }
}
