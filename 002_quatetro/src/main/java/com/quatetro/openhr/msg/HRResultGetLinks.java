/*
 * Parses the server's reply to a GET_LINKS request into Link records and renders them as text.
 * Each Link holds a list of Binding pairs that map a source section and item to a target section
 * and item. doRead checks the reply code, reads a shared read timestamp and a link count, then
 * calls readLink per link. readLink reads the link header, skips fixed positions, then reads the
 * bindings. A RuntimeException while reading one link is wrapped in a
 * DictionaryGenerationException. It is tagged with the previous link, the names of all links read
 * so far and, for a BlockReader, its read blocks.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Result message to request GET_LINKS.
 *
 */
public class HRResultGetLinks extends HRResult {
    
    private static final long serialVersionUID = -2198665005674449396L;
    
    private List<Link> links = new ArrayList<Link>();
    private long readTimestamp;

    /**
     * Identified by source data structure and name: equals and hashCode use only these two, so two
     * links with equal keys but different bindings compare equal.
     */
    public static class Link implements Serializable {
        
        private static final long serialVersionUID = -4146115906698830624L;
        
        private String sourceDataStructure;
        private String name;
        private String label;
        private Timestamp lastUpdateTimestamp;
        private long readTimestamp;
        private String targetDataStructure;
        private boolean linkToSelf;
        private String targetDirectory;
        private List<Binding> bindings = new ArrayList<Binding>();
        
        /**
         * Returns the link's source data sections.
         * 
         * @return  the link's source data sections.
         */
        public Set<String> getSourceDataSections() {
            // Collects the source section of every binding. The TreeSet sorts them and drops
            // repeats, so a link with no bindings gives an empty set.
            Set<String> set = new TreeSet<String>();
            Iterator<Binding> iter = bindings.iterator();
            while (iter.hasNext()) {
                Binding curBinding = iter.next();
                set.add(curBinding.sourceDataSection);
            }
            return set;
        }

        /**
         * Returns the name of the link's source data section if it is unique.
         * 
         * @return  the name of the link's source data section if it is unique.
         */
        public String getSourceDataSection() {            
            // Succeeds only when every binding shares one source section. Zero bindings, or two
            // distinct sections such as "A" and "B", throw with the set in the message.
            Set<String> sourceDataSections = getSourceDataSections();
            if (sourceDataSections.size() == 1) {
                return sourceDataSections.iterator().next();
            }
            throw new RuntimeException("Unable to return the link's source data section for the link's source items refer to the following data sections: " + sourceDataSections);
        }
        
        public boolean isUpToDate(long timestamp) {
            // True when the link was updated at or after the given millisecond value. Equal times
            // count as up to date: a last update of 1000 against a timestamp of 1000 gives true.
            return lastUpdateTimestamp.getTime() >= timestamp;
        }
        
        public String getLabel() {
            return label;
        }
        
        public Timestamp getLastUpdateTimestamp() {
            return lastUpdateTimestamp;
        }
        
        public List<Binding> getBindings() {
            // A read-only view rather than a copy: it reflects the link's list, and calls that
            // would change it throw UnsupportedOperationException.
            return Collections.unmodifiableList(bindings);
        }
        
        public String getName() {
            return name;
        }
        
        public String getSourceDataStructure() {
            return sourceDataStructure;
        }
        
        public String getTargetDataStructure() {
            return targetDataStructure;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj == this) return true;
            if (obj instanceof Link) {
                Link link = (Link) obj;
                return (StringUtils.equals(sourceDataStructure, link.sourceDataStructure) && StringUtils.equals(name, link.name));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Starts at 7 and multiplies by 31 before adding each non-null key part. Null parts
            // are skipped, in line with equals, where StringUtils.equals treats two nulls as
            // equal.
            int hash = 7;
            if (sourceDataStructure != null) hash = hash * 31 + sourceDataStructure.hashCode();
            if (name != null) hash = hash * 31 + name.hashCode();
            return hash;
        }
        
        @Override
        public String toString() {
            return "Link[" + "sourceDataStructure=" + sourceDataStructure + ", name=" + name + "]";
        }
        
        public boolean isLinkToSelf() {
            return linkToSelf;
        }

        public String getTargetDirectory() {
            return targetDirectory;
        }
        
        public long getReadTimestamp() {
            return readTimestamp;
        }
    }
    
    /**
     * One source-item to target-item pair of a link. It can also carry a constant value with its
     * length and decimal count.
     */
    public static class Binding implements Serializable {
        
        private static final long serialVersionUID = -8515940460209713716L;
        
        private String sourceDataSection;
        private String sourceItem;
        private String targetDataSection;
        private String targetItem;
        private boolean constantValue;
        private int valueLength;
        private int valueDecimalCount;
        private String value;

        public boolean isConstantValue() {
            return constantValue;
        }

        public String getSourceDataSection() {
            return sourceDataSection;
        }

        public String getSourceItem() {
            return sourceItem;
        }

        public String getTargetDataSection() {
            return targetDataSection;
        }
        
        public String getTargetItem() {
            return targetItem;
        }

        public String getValue() {
            return value;
        }
        
        public int getValueDecimalCount() {
            return valueDecimalCount;
        }

        public int getValueLength() {
            return valueLength;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj == this) return true;
            if (obj instanceof Binding) {
                Binding binding = (Binding) obj;
                // Equality uses only the four section and item names; constantValue, value, length
                // and decimal count are ignored.
                return (StringUtils.equals(sourceDataSection, binding.sourceDataSection) &&
                        StringUtils.equals(sourceItem, binding.sourceItem) &&
                        StringUtils.equals(targetDataSection, binding.targetDataSection) &&
                        StringUtils.equals(targetItem, binding.targetItem));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same folding scheme as Link.hashCode, with seed 13 and multiplier 37, over
            // the four fields that equals compares.
            int hash = 13;
            if (sourceDataSection != null) hash = hash * 37 + sourceDataSection.hashCode();
            if (sourceItem != null) hash = hash * 37 + sourceItem.hashCode();
            if (targetDataSection != null) hash = hash * 37 + targetDataSection.hashCode();
            if (targetItem != null) hash = hash * 37 + targetItem.hashCode();
            return hash;
        }
        
        @Override
        public String toString() {
            return "Binding[" + "sourceDataSection=" + sourceDataSection + ", sourceItem=" + sourceItem + ", targetDataSection=" + targetDataSection  + ", targetItem=" + targetItem + "]";
        }
        
    }

    public HRResultGetLinks() {
        bStoreMessageBlocks = true;
    }
    
    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_LINKS;
    }
    
    @Override
    public String getDescription() {
        StringBuffer buffer = new StringBuffer(4096);
        // The read timestamp line, at indent 1, comes before the resume line at indent 0, as in
        // the dossier-type description.
        buffer.append(TString.addIndentLine("Read timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(this.readTimestamp))), 1));
        buffer.append(TString.addIndentLine(resume(), 0)) 
              .append(TString.addIndentLine("Link count = " + TString.toString(links.size()), 1));
        int count = 0;
        Iterator<Link> it = links.iterator();
        while (it.hasNext()) {
            Link curLink = it.next();
            // Structure and name are joined without a dot here, so source "DP" with name "FYI"
            // prints as "DPFYI". getLinkMap and the error list use "DP.FYI" instead.
            buffer.append(TString.addIndentLine("Link #" + Integer.toString(++count) + ": " + curLink.getSourceDataStructure() + curLink.getName() + " (" + curLink.getLabel() + ")", 2));
            // LinkedHashSet keeps first-seen order and drops repeats, so bindings with sections A,
            // B, A print as [A, B].
            Set<String> sourceDataSectionNames = new LinkedHashSet<String>();
            Set<String> targetDataSectionNames = new LinkedHashSet<String>();
            Iterator<Binding> iter = curLink.getBindings().iterator();
            while (iter.hasNext()) {
                Binding curBinding = iter.next();
                sourceDataSectionNames.add(curBinding.sourceDataSection);
                targetDataSectionNames.add(curBinding.targetDataSection);
            }
            // Formats the link's own Timestamp directly, whereas the reply-level timestamp is
            // first wrapped from a long.
            buffer.append(TString.addIndentLine("Last update timestamp = " + quoteValue(TFormatter.getIsoTimestampFormat().format(curLink.getLastUpdateTimestamp())), 3));
            buffer.append(TString.addIndentLine("Direction = " + curLink.getSourceDataStructure() + sourceDataSectionNames + " -> " + curLink.getTargetDataStructure() + targetDataSectionNames, 3));
            buffer.append(TString.addIndentLine(Integer.toString(curLink.getBindings().size()) + " binding(s)", 3));
            Iterator<Binding> iter1 = curLink.getBindings().iterator();
            while (iter1.hasNext()) {
                Binding curBinding = iter1.next();
                buffer.append(TString.addIndentLine(curLink.getSourceDataStructure() + curBinding.getSourceDataSection() + " " +  curBinding.getSourceItem() + " -> " + curLink.getTargetDataStructure() + curBinding.getTargetDataSection() + " " + curBinding.getTargetItem(), 4));
                // The value line appears only when the value is neither null nor empty, as
                // StringUtils.isEmpty decides.
                if (!StringUtils.isEmpty(curBinding.getValue())) {
                    buffer.append(TString.addIndentLine("Value = " + quoteValue(curBinding.getValue()), 4));
                }
            }
        }
        return buffer.toString();
    }
    
    @Override
    protected void doRead(HRMessage message) throws IOException {
        checkCode(MessageDescription.R_GET_LINKS.getCode());
        // Read once per reply and copied into every Link by readLink.
        this.readTimestamp = getTSAsLong();
        int linkCount = getUInt(4);
        try {
            for (int k = 0; k < linkCount; k++) {
                try {
                    links.add(readLink());
                } catch (DictionaryGenerationException e) {
                    // links gains an entry only when readLink returns, so while reading link k it
                    // holds exactly k entries and index k - 1 is the previous link. The k > 0 test
                    // skips tagging when the first link fails.
                    if (k > 0 && links.get(k - 1) != null) {
                        Link link = links.get(k - 1);
                        e.previousElementName = link.sourceDataStructure + "." + link.name;
                        e.previousParentElementName = link.sourceDataStructure;
                    }
                    throw e;
                }
            }
        } catch (DictionaryGenerationException e) {
            // Builds the diagnostic list of links read before the failure, one "LinkName =
            // structure.name" line each.
            StringBuffer buffer = new StringBuffer(4096);
            TString.appendIndent(buffer, "Entities list : ", 0); 
            TString.appendLine(buffer);
            Iterator<Link> iter = links.iterator();
            while (iter.hasNext()) {
                Link curLink = iter.next();
                TString.appendIndent(buffer, "LinkName = ", 1).append(curLink.getSourceDataStructure() + "." + curLink.getName());
                TString.appendLine(buffer);
            }
            e.elementsReadList = buffer.toString();
            // Read blocks are attached only when the reader is a BlockReader.
            if (this.reader instanceof BlockReader) {
                e.readBlocks = ((BlockReader) this.reader).getReadBlocks();
            }
            throw e;
        }        
    }    
    
    /**
     * The get and skip calls must follow the reply's field order exactly, because every call
     * advances the same reader. A changed width or skip count shifts every later field.
     */
    private Link readLink() throws IOException {
        Link link = new Link();
        try {
            link.sourceDataStructure = getString(2);
            link.name = getString(2);
            link.label = getString(36);
            link.lastUpdateTimestamp = getTS();
            link.readTimestamp = this.readTimestamp;
            link.targetDataStructure = getString(2);
            // The positions after the target data structure, after the link-to-self flag and after
            // the target directory are skipped without being stored.
            skip(2);
            link.linkToSelf = getBoolean();
            skip(2);
            link.targetDirectory = getString(3);
            skip(1);
            // Sized up front from the count. The link's binding list is replaced only after all
            // bindings are read, so a failure partway leaves the link with its initial empty list.
            int itemCount = getUInt(3);
            List<Binding> bindings = new ArrayList<Binding>(itemCount);
            for (int i = 0; i < itemCount; i ++) {
                Binding binding = new Binding();
                binding.sourceDataSection = getString(2);
                binding.sourceItem = getString(6);
                // True only when the character read is 'X'; any other character gives false.
                binding.constantValue = 'X' == getChar();
                binding.valueLength = getUInt(4);
                binding.valueDecimalCount = getUInt(1);
                binding.value = getString(20);
                binding.targetDataSection = getString(2);
                binding.targetItem = getString(6);
                
                bindings.add(binding);
            }
            link.bindings = bindings;
            return link;
        } catch (RuntimeException e) {
            OPHRCLogger.main.error("3089", e, new Object[] {"Link"});
            DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading Link", e);   
            exception.elementName = link.sourceDataStructure + "." + link.name;
            exception.parentElementName = link.sourceDataStructure;
            exception.elementType = "Link";
            throw exception;
        }
    }

    /**
     * Returns a copy of the list of Link objects.
     * 
     * @return a copy of the list of Link objects.
     */
    public List<Link> getLinks() {
        // Returns an ArrayList copy of the list; the Link objects themselves are shared, not
        // cloned.
        return new ArrayList<Link>(links);
    }

    /**
     * Returns the Link objects as a Map whose keys are formed as: DatastructureName.LinkName 
     * e.g. "DP.FYI".
     * 
     * @return  the Link objects as a Map.
     */
    public Map<String, Link> getLinkMap() {
        // A LinkedHashMap keeps read order. A repeated key keeps its first position but maps to
        // the later link.
        Map<String, Link> result = new LinkedHashMap<String, Link>();
        Iterator<Link> iter = links.iterator();        
        while (iter.hasNext()) {
            Link curLink = iter.next();
            String key = curLink.sourceDataStructure + "." + curLink.name;
            result.put(key, curLink);
        }
        return result;
    }

    public long getReadTimestamp() {
        return readTimestamp;
    }
}
