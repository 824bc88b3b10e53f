/*
 * Decodes a get-links response into an ordered list of Link records, each carrying the Binding
 * entries that map source items to target items, and renders them as an indented text description.
 * doRead checks the message code, reads the response's read timestamp and a link count, then calls
 * readLink once per link. readLink consumes each link's fields and bindings in one fixed sequence,
 * and every Link copies the shared read timestamp. When a read fails, readLink wraps the error in
 * a DictionaryGenerationException naming the broken link. doRead adds the previous link's name, a
 * listing of the links already read and, for a BlockReader, its read blocks, then rethrows it.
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

public class HRResultGetLinks extends HRResult {

    private static final long serialVersionUID = -2198665005674449396L;

    /**
     * A link from a source data structure to a target data structure. It has no setters, so its
     * fields are filled only by readLink. Equality, hashing and the getLinkMap key all use just
     * the source data structure and the name.
     */
    public static class Link implements Serializable {

        private static final long           serialVersionUID        = -4146115906698830624L;
        private String                      sourceDataStructure;
        private String                      name;
        private String                      label;
        private Timestamp                   lastUpdateTimestamp;
        private long                        readTimestamp;
        private String                      targetDataStructure;
        private boolean                     linkToSelf;
        private String                      targetDirectory;
        /**
         * Starts empty so a Link never holds a null list, and readLink replaces it once all
         * bindings are read.
         */
        private List<Binding>               bindings                = new ArrayList<Binding>();

        /**
         * Gathers the distinct source data sections of all bindings in a TreeSet, so the result is
         * sorted and has no repeats. For example, bindings on sections B, A, B give [A, B], and a
         * link with no bindings gives an empty set.
         */
        public Set<String> getSourceDataSections() {
            Set<String> set = new TreeSet<String>();
            for (Iterator<Binding> iter = bindings.iterator(); iter.hasNext();) {
                Binding curBinding = iter.next();
                set.add(curBinding.sourceDataSection);
            }

            return set;
        }

        /**
         * This method returns the data section name associated to all the source items of the link.
         * It fails if the source items refer to more than one data section.
         */
        public String getSourceDataSection() {
            // Succeeds only when exactly one section is found. Sections {A} return A. Sections {A,
            // B} throw and list [A, B] in the message, and a link with no bindings also throws,
            // showing [].
            Set<String> sourceDataSections = getSourceDataSections();
            if (sourceDataSections.size() == 1) {
                return sourceDataSections.iterator().next();
            }
            throw new RuntimeException(
                    "Unable to return the link's source data section for the link's source items refer to the following data sections: "
                            + sourceDataSections);
        }

        /**
         * The link counts as up to date when its last update falls at or after the given
         * millisecond time, so an equal time also returns true.
         */
        public boolean isUpToDate(long timestamp) {
            return lastUpdateTimestamp.getTime() >= timestamp;
        }

        public String getLabel() {
            return label;
        }

        public Timestamp getLastUpdateTimestamp() {
            return lastUpdateTimestamp;
        }

        public List<Binding> getBindings() {
            // Callers get a read-only view of the binding list and cannot add or remove bindings
            // through it.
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

        /**
         * Two links are equal when their source data structure and name match, even if their
         * bindings differ. StringUtils.equals treats two nulls as equal, so a null field does not
         * throw.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            else if (obj == this) {
                return true;
            }
            else if (obj instanceof Link) {
                Link link = (Link) obj;
                return StringUtils.equals(this.sourceDataStructure, link.sourceDataStructure)
                        && StringUtils.equals(this.name, link.name);
            }
            else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields as equals. A null field is skipped rather than hashed,
            // which still keeps equal links on equal hashes. A link with both fields null hashes
            // to 7.
            int hash = 7;
            if (sourceDataStructure != null) {
                hash = hash * 31 + sourceDataStructure.hashCode();
            }
            if (name != null) {
                hash = hash * 31 + name.hashCode();
            }
            return hash;
        }

        @Override
        public String toString() {
            return "Link[sourceDataStructure=" + this.sourceDataStructure + ", name=" + this.name + "]";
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
     * One binding of a link, mapping a source item in a source data section to a target item in a
     * target data section. It also carries a value with its length, its decimal count and a
     * constant flag.
     */
    public static class Binding implements Serializable {

        private static final long serialVersionUID = -8515940460209713716L;
        private String            sourceDataSection;
        private String            sourceItem;
        private String            targetDataSection;
        private String            targetItem;
        /**
         * Set by readLink only when the flag character read is 'X'. Any other character leaves it
         * false.
         */
        private boolean           constantValue;
        private int               valueLength;
        private int               valueDecimalCount;
        private String            value;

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

        /**
         * Compares only the four location fields. The value, its length, its decimal count and the
         * constant flag play no part, so two bindings that differ only in value are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            else if (obj == this) {
                return true;
            }
            else if (obj instanceof Binding) {
                Binding binding = (Binding) obj;
                return StringUtils.equals(this.sourceDataSection, binding.sourceDataSection)
                        && StringUtils.equals(this.sourceItem, binding.sourceItem)
                        && StringUtils.equals(this.targetDataSection, binding.targetDataSection)
                        && StringUtils.equals(this.targetItem, binding.targetItem);
            }
            else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields as equals and skips nulls, so a binding with all four
            // fields null hashes to 13.
            int hash = 13;
            if (this.sourceDataSection != null) {
                hash = hash * 37 + sourceDataSection.hashCode();
            }
            if (this.sourceItem != null) {
                hash = hash * 37 + sourceItem.hashCode();
            }
            if (this.targetDataSection != null) {
                hash = hash * 37 + targetDataSection.hashCode();
            }
            if (this.targetItem != null) {
                hash = hash * 37 + targetItem.hashCode();
            }
            return hash;
        }

        @Override
        public String toString() {
            return "Binding[sourceDataSection=" + this.sourceDataSection + ", sourceItem=" + this.sourceItem
                    + ", targetDataSection=" + targetDataSection + ", targetItem=" + targetItem + "]";
        }
    }

    /**
     * Holds the links in the order they were read, and getLinks, getLinkMap and getDescription
     * keep that order.
     */
    private List<Link> links         = new ArrayList<Link>();
    /**
     * Taken from the response header before any link is read, and copied into every Link.
     */
    private long       readTimestamp;

    public HRResultGetLinks() {
        // Set in the constructor so the inherited flag is already on for the whole of doRead.
        bStoreMessageBlocks = true;
    }

    @Override
    public MessageDescription getMessageDescription() {
        return MessageDescription.R_GET_LINKS;
    }

    @Override
    public String getDescription() {
        // Writes the read timestamp at indent 1 ahead of the resume line at indent 0, then the
        // link count. Each link gets a header at indent 2, its details at indent 3 and one line
        // per binding at indent 4. The header joins structure and name with no separator, so
        // structure "XY" and name "AB" print as "XYAB".
        StringBuffer buffer = new StringBuffer(4096);
        buffer.append(TString.addIndentLine("Read timestamp = "
                + quoteValue(TFormatter.getIsoTimestampFormat().format(new Timestamp(readTimestamp))), 1));
        buffer.append(TString.addIndentLine(resume(), 0)).append(
                TString.addIndentLine("Link count = " + TString.toString(links.size()), 1));
        int count = 0;
        for (Iterator<Link> it = links.iterator(); it.hasNext();) {
            Link curLink = it.next();
            buffer.append(TString.addIndentLine("Link #" + Integer.toString(++count) + ": " + curLink.getSourceDataStructure()
                    + curLink.getName() + " (" + curLink.getLabel() + ")", 2));

            // LinkedHashSet keeps first-seen order and drops repeats. Sections B, A, B therefore
            // print as [B, A], unlike the sorted set from getSourceDataSections.
            Set<String> sourceDataSectionNames = new LinkedHashSet<String>();
            Set<String> targetDataSectionNames = new LinkedHashSet<String>();

            for (Iterator<Binding> iter = curLink.getBindings().iterator(); iter.hasNext();) {
                Binding curBinding = iter.next();
                sourceDataSectionNames.add(curBinding.sourceDataSection);
                targetDataSectionNames.add(curBinding.targetDataSection);
            }
            buffer.append(TString.addIndentLine(
                    "Last update timestamp = "
                            + quoteValue(TFormatter.getIsoTimestampFormat().format(curLink.getLastUpdateTimestamp())), 3));
            buffer.append(TString.addIndentLine("Direction = " + curLink.getSourceDataStructure() + sourceDataSectionNames
                    + " -> " + curLink.getTargetDataStructure() + targetDataSectionNames, 3));
            buffer.append(TString.addIndentLine(Integer.toString(curLink.getBindings().size()) + " binding(s)", 3));
            for (Iterator<Binding> iter = curLink.getBindings().iterator(); iter.hasNext();) {
                Binding curBinding = iter.next();
                buffer.append(TString.addIndentLine(curLink.getSourceDataStructure() + curBinding.getSourceDataSection() + " "
                        + curBinding.getSourceItem() + " -> " + curLink.getTargetDataStructure()
                        + curBinding.getTargetDataSection() + " " + curBinding.getTargetItem(), 4));
                // A Value line is written only for bindings whose value is neither null nor empty.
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
        // The read timestamp must be set before the loop, because readLink copies it into each
        // Link.
        readTimestamp = getTSAsLong();
        int linkCount = getUInt(4);
        try {
            // k grows only after a link is added, so on a failure it equals the number of links
            // read so far. If the third link fails, k is 2 and links.get(1) is the second link,
            // whose "structure.name" becomes the previous element name.
            for (int k = 0; k < linkCount;) {
                try {
                    links.add(readLink());
                    k++;
                }
                catch (DictionaryGenerationException e) {
                    // Record the last link read successfully
                    if (k > 0 && links.get(k - 1) != null) {
                        Link link = links.get(k - 1);
                        e.previousElementName = link.sourceDataStructure + "." + link.name;
                        e.previousParentElementName = link.sourceDataStructure;
                    }
                    // Rethrown so the outer handler can add the listing of links read so far.
                    throw e;
                }
            }
        }
        catch (DictionaryGenerationException e) {
            // Builds one "LinkName = structure.name" line for every link read before the failure
            // and stores it on the exception. A BlockReader also adds its read blocks, and the
            // exception is then rethrown. Other exceptions, such as an IOException from the
            // reader, are not caught and pass through unchanged.
            StringBuffer buffer = new StringBuffer(4096);
            TString.appendIndent(buffer, "Entities list : ", 0);
            TString.appendLine(buffer);
            for (Iterator<Link> iter = links.iterator(); iter.hasNext();) {
                Link curLink = iter.next();
                TString.appendIndent(buffer, "LinkName = ", 1).append(
                        curLink.getSourceDataStructure() + "." + curLink.getName());
                TString.appendLine(buffer);
            }
            e.elementsReadList = buffer.toString();
            if (reader instanceof BlockReader) {
                e.readBlocks = ((BlockReader) reader).getReadBlocks();
            }
            throw e;
        }
    }

    /**
     * Reads one link's fields in a fixed sequence, then a binding count, then that many bindings
     * of eight fields each. The skip calls pass over fields that are not kept, so their sizes must
     * stay in step with the message or every later field shifts. Any RuntimeException during the
     * read is logged and wrapped. If it strikes before the structure and name are read,
     * elementName becomes "null.null".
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
            skip(2);
            link.linkToSelf = getBoolean();
            skip(2);
            link.targetDirectory = getString(3);
            skip(1);
            int itemCount = getUInt(3);
            // The bindings are built in a local list and given to the link only after all of them
            // are read.
            List<Binding> bindings = new ArrayList<Binding>(itemCount);
            for (int i = 0; i < itemCount; i++) {
                Binding binding = new Binding();
                binding.sourceDataSection = getString(2);
                binding.sourceItem = getString(6);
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
        }
        catch (RuntimeException e) {
            // The failure is logged before it is wrapped, so the original error is recorded even
            // if a caller later handles the wrapped exception.
            OPHRCLogger.main.error("3089", e, new Object[] { "Link" });

            DictionaryGenerationException exception = new DictionaryGenerationException("Error while reading Link", e);
            exception.elementName = link.sourceDataStructure + "." + link.name;
            exception.parentElementName = link.sourceDataStructure;
            exception.elementType = "Link";
            throw exception;
        }
    }

    public List<Link> getLinks() {
        // Returns a new list, so callers can change it without touching this result, but the Link
        // objects themselves are shared.
        return new ArrayList<Link>(links);
    }

    /**
     * Keys each link as "structure.name" in read order. If two links share a key, the later one
     * replaces the earlier value. LinkedHashMap keeps the key in its first position.
     */
    public Map<String, Link> getLinkMap() {
        Map<String, Link> result = new LinkedHashMap<String, Link>();
        for (Iterator<Link> iter = links.iterator(); iter.hasNext();) {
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
