/*
 * Parses the server's reply to a get-dossier-types request into DossierType records and renders
 * them as text. doRead checks the reply code, reads one shared read timestamp and an entry count,
 * then calls readDossierType once per entry. Each call consumes the next fields from the inherited
 * reader in a fixed order. A failed entry is wrapped in a DictionaryGenerationException. That
 * exception is tagged first with the entry before it, then with the names of all entries read so
 * far and, for a BlockReader, its read blocks. The list and map accessors hand out new collections
 * rather than the internal list.
 */
package com.quatetro.openhr.msg;

import com.quatetro.io.BlockReader;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.DictionaryGenerationException;
import com.quatetro.util.TFormatter;
import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Result message to request get_dossier_types.
 *
 */
public class HRResultGetDossierTypes extends HRResult {
    
    private static final long serialVersionUID = 1623807046161603055L;

    /**
     * Kept in read order: doRead appends to it and setDossierTypes replaces its content. As a
     * LinkedList it offers getLast, which doRead uses to tag the entry before a failure.
     */
    private LinkedList<DossierType> dossierTypes = new LinkedList<DossierType>();
    private long readTimestamp;
    
    /**
     * A dossier type read from the server.
     */
    public static class DossierType implements Serializable {

        private static final long serialVersionUID = 7382511807220330058L;
        
        private String dataStructureName;
        private String dossierTypeName;
        private String label;
        private long lastUpdateTimestamp;
        private long readTimestamp;
        private String domainNumber;
        private char codeFormat;
        private short codeLength;
        /**
         * A TreeSet, so section names are kept sorted and repeated names collapse into one.
         */
        private Set<String> dataSectionNames = new TreeSet<String>();
        
        public char getCodeFormat() {
            return codeFormat;
        }

        public short getCodeLength() {
            return codeLength;
        }

        public String getDataStructureName() {
            return dataStructureName;
        }
        
        public Set<String> getDataSectionNames() {
            // Returns a sorted copy, so changes made by the caller do not reach this record.
            return new TreeSet<String>(dataSectionNames);
        }
        
        public String getDomainNumber() {
            return domainNumber;
        }
        
        public String getDossierTypeName() {
            return dossierTypeName;
        }

        public String getLabel() {
            return label;
        }

        public long getLastUpdateTimestamp() {
            return lastUpdateTimestamp;
        }

        public long getReadTimestamp() {
            return readTimestamp;
        }
    }
    
    public HRResultGetDossierTypes() {
        // The flag is set in the constructor, so it is already in place before doRead runs.
        bStoreMessageBlocks = true;
    }
    
    @Override
    protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_GET_DOSSIER_TYPES.getCode());
        // Read once per reply and copied into every DossierType, so all entries of one reply carry
        // the same read timestamp.
        this.readTimestamp = getTSAsLong();
        int dossierTypeCount = getUInt(4);
        try {
            for (int j = 0; j < dossierTypeCount; j++) {
                try {
                    dossierTypes.add(readDossierType());
                } catch (DictionaryGenerationException de) {
                    // The list holds only entries that were read fully, so getLast is the entry
                    // just before the failing one. When the first entry fails, no previous names
                    // are set.
                    if (!dossierTypes.isEmpty()) {
                        DossierType lastDossierType = dossierTypes.getLast();
                        de.previousElementName = lastDossierType.dataStructureName + "." + lastDossierType.dossierTypeName;
                        de.previousParentElementName = lastDossierType.dataStructureName;
                    }
                    throw de;
                }
            }
        } catch (DictionaryGenerationException e) {
            // Lists every entry read before the failure, one line each. For example, structure
            // "DP" and type "X" give "Dossier Type = DP.X", which shows how far parsing got.
            StringBuffer buffer = new StringBuffer();
            TString.appendIndent(buffer, "Entities list : ", 0); 
            TString.appendLine(buffer);
            Iterator<DossierType> iter = dossierTypes.iterator();
            while (iter.hasNext()) {
                DossierType curDossierType = iter.next();
                TString.appendIndent(buffer, "Dossier Type = ", 1).append(curDossierType.dataStructureName + "." + curDossierType.dossierTypeName);
                TString.appendLine(buffer);
            }
            e.elementsReadList = buffer.toString();
            // Read blocks are attached only when the reader is a BlockReader; otherwise readBlocks
            // keeps whatever value the exception already had.
            if (this.reader instanceof BlockReader) {
                e.readBlocks = ((BlockReader) this.reader).getReadBlocks();
            }
            // Rethrown after enrichment; the entries read before the failure remain in
            // dossierTypes.
            throw e;
        }
    }
    
    @Override
     public String getDescription() {
        StringBuffer buffer = new StringBuffer(4096);
        
        // The read timestamp line, at indent 1, is written before the resume line at indent 0.
        // java.sql.Timestamp takes the long as milliseconds.
        buffer.append(TString.addIndentLine("Read timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(this.readTimestamp))), 1));
        buffer.append(TString.addIndentLine(resume(), 0)) 
              .append(TString.addIndentLine("Dossier type count = " + TString.toString(dossierTypes.size()), 1));
        int count = 0;
        Iterator<DossierType> it = dossierTypes.iterator();
        while (it.hasNext()) {
            DossierType curDossierType = it.next();
            // count is pre-incremented, so entries are numbered from 1 in read order.
            buffer.append(TString.addIndentLine("Dossier type #" + Integer.toString(++count) + ": " + quoteValue(curDossierType.dataStructureName + "." + curDossierType.dossierTypeName) + " (" + curDossierType.label + ")", 2));
            buffer.append(TString.addIndentLine("Last update timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(curDossierType.lastUpdateTimestamp))), 3));
            buffer.append(TString.addIndentLine("Domain = " + quoteValue(curDossierType.domainNumber) + " / Code format = " + quoteValue(curDossierType.codeFormat) + " / Code length = " + quoteValue(Short.toString(curDossierType.codeLength)), 3));
        }
        return buffer.toString();
    }    

    /**
     * Reads one entry. The order of the get and skip calls below must match the field order in the
     * reply, because each one advances the same reader.
     */
    private DossierType readDossierType() throws IOException {
        DossierType dossierType = new DossierType();
        try {
            dossierType.dataStructureName = getString(2);
            dossierType.dossierTypeName = getString(3);
            dossierType.label  = getString(36);
            dossierType.lastUpdateTimestamp = getTSAsLong();
            // Not read from the stream but copied from the reply-level timestamp read in doRead.
            dossierType.readTimestamp = this.readTimestamp;
            dossierType.domainNumber = getString(1);
            dossierType.codeFormat = getChar();
            dossierType.codeLength = (short) getUInt(2);
            int dataSectionCount = (short) getUInt(3);
            // Each data section takes a name followed by one skipped position.
            for (int i = 0; i < dataSectionCount; i++) {
                dossierType.dataSectionNames.add(getString(2));
                skip(1);
            }
            return dossierType;
        } catch (RuntimeException e) {
            OPHRCLogger.main.error("3089", e, new Object[] {"Dossier Type"});
            DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading Dossier Type", e);   
            exception.elementName = dossierType.dataStructureName + "." + dossierType.dossierTypeName;
            exception.parentElementName = dossierType.dataStructureName;
            exception.elementType = "Dossier Type";
            throw exception;
        }
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_DOSSIER_TYPES;
    }

    /**
     * Returns a copy of the list of DossierType objects.
     * 
     * @return a copy of the list of DossierType objects.
     */
    public List<DossierType> getDossierTypes() {
        // Returns an ArrayList copy, so callers can change it without touching this result; the
        // DossierType objects themselves are shared.
        return new ArrayList<DossierType>(dossierTypes);
    }
    
    /**
     * Returns the Dossier Type objects as a Map whose keys are formed as: DataStructureName.DossierTypeName 
     * e.g. "DP.DSECALBA".
     * @return  the Dossier Type objects as a Map.
     */
    public Map<String, DossierType> getDossierTypeMap() {
        // A LinkedHashMap keeps read order. If two entries share a key, put keeps the first
        // entry's position but stores the later entry.
        Map<String, DossierType> result = new LinkedHashMap<String, DossierType>();
        Iterator<DossierType> iter = dossierTypes.iterator();        
        while (iter.hasNext()) {
            DossierType curDossierType = iter.next();
            String key = curDossierType.dataStructureName + "." + curDossierType.dossierTypeName;
            result.put(key, curDossierType);
        }
        return result;
    }
    
    public void setDossierTypes(List<DossierType> dossierTypes) {
        // Cleared first, so the call replaces rather than appends; a null argument leaves the list
        // empty.
        this.dossierTypes.clear();
        if (dossierTypes != null) {
            this.dossierTypes.addAll(dossierTypes);
        }
    }
    
    public long getReadTimestamp() {
        return readTimestamp;
    }
}
