/*
 * Builds a request that copies a dossier of one data structure from a source composite key to a
 * target composite key. doWrite writes a role header and the ignore-warnings flag. It then checks
 * that there is a data structure name with a matching dictionary entry, a process name and both
 * keys, and that each key has one value per key item of that structure. Next it writes every
 * source value followed by every target value, each encoded through addValue with its matching key
 * item. getDescription renders the same fields for logging and works even when the keys are unset.
 */
package com.quatetro.openhr.msg;

import com.quatetro.openhr.CompositePrimaryKey;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DataStructureException;
import com.quatetro.openhr.exception.MessageException;
import com.quatetro.openhr.exception.UnknownDataStructureException;
import com.quatetro.util.TString;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A message that duplicates a dossier of a data structure, from a source key to a target key.
 * <p>A process name is mandatory</p>
 */
@AttributeEnabled
public class HRMsgDuplicateDossier extends HRUserMessage {
    private static final long serialVersionUID = -904324338962377722L;
    /**
     * Defaults to false, and is encoded as the character '1' when true and '0' otherwise.
     */
    protected boolean ignoreSeriousWarnings = false;
    /**
     * Both keys must be set before doWrite, because a null key makes doWrite throw a
     * MessageException.
     */
    protected CompositePrimaryKey sourceKey; // Source key
    protected CompositePrimaryKey targetKey; // Target key
    protected String dataStructureName; // Data structure name

    @Override
    protected HRResult doCreateResult() {
        return new HRResultDuplicateDossier();
    }

    @Override
    protected void doWrite() throws MessageException, IOException {
        this.addHeaderWithRole(MessageDescription.S_DUPLICATE_DOSSIER.getCode());
        // The flag is written right after the header, ahead of all the validation below.
        if (this.ignoreSeriousWarnings) {
            this.addChar('1');
        } else {
            this.addChar('0');
        }

        if (StringUtils.isBlank(this.dataStructureName)) {
            throw new DataStructureException("No data structure defined, unable to duplicate dossier");
        }

        // The name is resolved through the dictionary. A null result is logged under code 3025 and
        // raised as an UnknownDataStructureException.
        IHRDataStructure dataStructure = this.getDictionary().getDataStructureByName(this.dataStructureName);
        if (dataStructure == null) {
            OPHRCLogger.main.error("3025", new Object[]{this.dataStructureName});
            throw new UnknownDataStructureException(TString.format("Unknown datastructure '%1'", this.dataStructureName));
        }

        if (StringUtils.isBlank(this.getProcessName())) {
            throw new MessageException("Process name is mandatory to duplicate a dossier");
        }

        // The data structure's key items decide how many values each key needs and how each value
        // is encoded.
        List<IHRItem> items = dataStructure.getKeyItems();
        if (this.sourceKey == null) {
            throw new MessageException("Can't duplicate dossier since source key wasn't populated");
        }
        if (this.targetKey == null) {
            throw new MessageException("Can't duplicate dossier since target key wasn't populated");
        }

        // Example: a structure with two key items accepts a source key with two values, while a
        // key with one or three values raises a MessageException that names those values.
        if (this.sourceKey.getValueCount() != items.size()) {
            throw new MessageException(
                TString.format("The number of keys is invalid in %1", TString.toString(this.sourceKey.getValues())));
        }
        if (this.targetKey.getValueCount() != items.size()) {
            throw new MessageException(
                TString.format("The number of keys is invalid in %1", TString.toString(this.targetKey.getValues())));
        }

        // Write source key
        int i = 0;
        // Pairs the i-th key item with the i-th source value, so the order of the key's values
        // must match the order returned by getKeyItems.
        for (Iterator<IHRItem> iter = items.iterator(); iter.hasNext(); i++) {
            IHRItem curItem = iter.next();
            this.addValue(curItem, this.sourceKey.getValue(i));
        }

        // Write target key
        int j = 0;
        // Target values are written after all the source values, encoded item by item in the same
        // order as the source.
        for (Iterator<IHRItem> iter = items.iterator(); iter.hasNext(); j++) {
            IHRItem curItem = iter.next();
            this.addValue(curItem, this.targetKey.getValue(j));
        }
    }

    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(512);
        buffer.append(TString.addIndentLine(this.resume(), 0));
        buffer.append(TString.addIndentLine("Data structure = " + quoteValue(this.dataStructureName), 1));
        buffer.append(TString.addIndentLine("Duplication process = " + quoteValue(this.getProcessName()), 1));
        buffer.append(TString.addIndentLine("Ignore serious warnings ? " + TString.toString(this.ignoreSeriousWarnings), 1));

        buffer.append(TString.addIndentLine("Source keys", 1));
        buffer.append(TString.addIndentLine("Count = " + TString.toString(this.getSourceKeyCount()), 2));
        StringBuffer keyList = new StringBuffer(128);
        // getSourceKeyCount returns 0 for an unset key, so this loop never calls getSourceKey on a
        // null key.
        for (int i = 0; i < this.getSourceKeyCount(); i++) {
            if (i != 0) {
                keyList.append(", ");
            }
            keyList.append(TString.toString(this.getSourceKey(i)));
        }
        buffer.append(TString.addIndentLine("Source key = [" + keyList.toString() + "]", 2));

        buffer.append(TString.addIndentLine("Target keys", 1));
        buffer.append(TString.addIndentLine("Count = " + TString.toString(this.getTargetKeyCount()), 2));
        // Reuses the same buffer for the target list after clearing the source entries.
        keyList.setLength(0);
        for (int i = 0; i < this.getTargetKeyCount(); i++) {
            if (i != 0) {
                keyList.append(", ");
            }
            keyList.append(TString.toString(this.getTargetKey(i)));
        }
        buffer.append(TString.addIndentLine("Target key = [" + keyList.toString() + "]", 2));

        return buffer.toString();
    }

    protected String getDataStructureName() {
        return this.dataStructureName;
    }

    protected Object getSourceKey(int index) {
        // An index at or past the value count returns null instead of calling getValue.
        if (index < this.sourceKey.getValueCount()) {
            return this.sourceKey.getValue(index);
        }
        return null;
    }

    protected int getSourceKeyCount() {
        // Returns zero when no source key is set, which lets getDescription run before
        // setSourceKey is called.
        return this.sourceKey != null ? this.sourceKey.getValueCount() : 0;
    }

    protected Object getTargetKey(int index) {
        if (index < this.targetKey.getValueCount()) {
            return this.targetKey.getValue(index);
        }
        return null;
    }

    protected int getTargetKeyCount() {
        // Returns zero when no target key is set, in the same way as getSourceKeyCount.
        return this.targetKey != null ? this.targetKey.getValueCount() : 0;
    }

    /**
     * Set the name of the data structure.
     * @param dataStructureName
     */
    public void setDataStructureName(String dataStructureName) {
        this.dataStructureName = dataStructureName;
    }

    /**
     * Defines the source key to add to message.
     * <p>The key must have as many values as the primary key items of the data structure</p>
     * @param key
     */
    public void setSourceKey(CompositePrimaryKey key) {
        // The key is stored by reference, and its value count is checked only when doWrite runs.
        this.sourceKey = key;
    }

    /**
     * Defines the target key to add to message.<p>The key must have as many values as the primary key items of the data structure</p>
     * @param key
     */
    public void setTargetKey(CompositePrimaryKey key) {
        this.targetKey = key;
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.S_DUPLICATE_DOSSIER;
    }

    /**
     * Defines whether serious warnings are to be ignored
     * @return <TT>true</TT> if serious warnings must be ignored
     */
    public boolean isIgnoreSeriousWarnings() {
        return this.ignoreSeriousWarnings;
    }

    /**
     * Defines whether serious warnings are to be ignored
     * @param ignoreSeriousWarnings <TT>true</TT> if serious warnings must be ignored
     */
    public void setIgnoreSeriousWarnings(boolean ignoreSeriousWarnings) {
        this.ignoreSeriousWarnings = ignoreSeriousWarnings;
    }

    @Override
    protected final boolean isAttributeEnabled() {
        return true;
    }

}
