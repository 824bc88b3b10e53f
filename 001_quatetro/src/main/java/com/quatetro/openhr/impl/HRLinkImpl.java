/*
 * Wraps one link record from a get-links result as an IHRLink. The link's source is the data
 * structure it was built with, and its target is another data structure looked up by name in that
 * structure's dictionary. The constructor copies the link's plain fields and turns each received
 * binding into an inner binding object. Every data-section, item and dossier-type getter then
 * resolves names through the dictionary on each call, so no resolved object is stored. Bindings
 * reach back into their enclosing link to find the source and target structures. The
 * single-section getters throw unless the bindings resolve to exactly one section.
 */
package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.IHRLink;
import com.quatetro.openhr.msg.HRResultGetLinks;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class HRLinkImpl implements IHRLink, Serializable {

    private static final long serialVersionUID = -1646007267103109635L;

    /**
     * Holds one binding from a source item to a target item as names, plus the constant flag,
     * length, decimal count and value. As a non-static inner class it resolves sections and items
     * through the enclosing link's structures.
     */
    private final class HRBindingImpl implements Binding, Serializable {

        private static final long serialVersionUID = -5754617197062536978L;

        /**
         * Copies every field from the received binding; the message object itself is not kept.
         */
        public HRBindingImpl(HRResultGetLinks.Binding binding) {
            super();
            sourceDataSectionName = binding.getSourceDataSection();
            sourceItemName = binding.getSourceItem();
            targetDataSectionName = binding.getTargetDataSection();
            targetItemName = binding.getTargetItem();
            constantValue = binding.isConstantValue();
            valueLength = binding.getValueLength();
            valueDecimalCount = binding.getValueDecimalCount();
            value = binding.getValue();
        }

        private String sourceDataSectionName;

        private String sourceItemName;

        private String targetDataSectionName;

        private String targetItemName;

        private boolean constantValue;

        private int valueLength;

        private int valueDecimalCount;

        private String value;

        public boolean isConstantValue() {
            return constantValue;
        }

        public String getSourceDataSectionName() {
            return sourceDataSectionName;
        }

        public String getSourceItemName() {
            return sourceItemName;
        }

        public String getTargetItemName() {
            return targetItemName;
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
         * Bindings are equal when the source data section, source item and target item names
         * match, with null equal to null. The target data section name, constant flag, length and
         * value are not compared, which matches the fields hashCode uses.
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }

            if (obj instanceof Binding) {
                HRBindingImpl binding = (HRBindingImpl)obj;
                return (StringUtils.equals(sourceDataSectionName, binding.sourceDataSectionName)
                    && StringUtils.equals(sourceItemName, binding.sourceItemName) && StringUtils.equals(targetItemName,
                    binding.targetItemName));
            } else {
                return false;
            }
        }

        /**
         * Starts at 17 and, for each non-null name among the same three that equals compares,
         * multiplies by 37 and adds that name's hash; with all three null the result is 17.
         */
        public int hashCode() {
            int hash = 17;
            if (sourceDataSectionName != null) {
                hash = hash * 37 + sourceDataSectionName.hashCode();
            }
            if (sourceItemName != null) {
                hash = hash * 37 + sourceItemName.hashCode();
            }
            if (targetItemName != null) {
                hash = hash * 37 + targetItemName.hashCode();
            }

            return hash;
        }

        public String toString() {
            return "HRBindingImpl[sourceDataSection=" + sourceDataSectionName + ", sourceItem=" + sourceItemName
                + ", targetItem=" + targetItemName + "]";
        }

        /**
         * Looks the section up by name in the enclosing link's source structure on every call;
         * getSourceItem resolves its item inside that section.
         */
        public IHRDataSection getSourceDataSection() {
            return getSourceDataStructure().getDataSectionByName(sourceDataSectionName);
        }

        public IHRItem getSourceItem() {
            return getSourceDataSection().getItemByName(sourceItemName);
        }

        public IHRItem getTargetItem() {
            return getTargetDataSection().getItemByName(targetItemName);
        }

        /**
         * Resolves the target structure from the source structure's dictionary using the enclosing
         * link's target structure name, and returns null when no structure has that name.
         */
        public IHRDataSection getTargetDataSection() {
            IHRDataStructure dataStructure = HRLinkImpl.this.dataStructure.getDictionary().getDataStructureByName(
                targetDataStructure);
            if (dataStructure != null) {
                return dataStructure.getDataSectionByName(targetDataSectionName);
            } else {
                return null;
            }
        }

        public String getTargetDataSectionName() {
            return targetDataSectionName;
        }
    }

    /**
     * Validate throws IllegalArgumentException for a null structure or link. The link must also
     * carry a last update timestamp, because getTime() is called on it. The bindings list already
     * exists here, since field initializers run before this body even though the field is declared
     * below.
     */
    HRLinkImpl(IHRDataStructure dataStructure, HRResultGetLinks.Link link) {
        Validate.isTrue(dataStructure != null, "The given data structure is null");
        Validate.isTrue(link != null, "The given link is null");

        this.dataStructure = dataStructure;
        this.linkToSelf = link.isLinkToSelf();
        this.targetDataStructure = link.getTargetDataStructure();
        this.targetDirectory = link.getTargetDirectory();
        this.name = link.getName();
        this.label = link.getLabel();
        this.lastUpdateTimestamp = link.getLastUpdateTimestamp().getTime();

        Iterator<HRResultGetLinks.Binding> iter = link.getBindings().iterator();
        while (iter.hasNext()) {
            bindings.add(new HRBindingImpl(iter.next()));
        }
    }

    /**
     * The source structure; it is also the way into the dictionary through which the target
     * structure is found.
     */
    private IHRDataStructure dataStructure;

    private String targetDirectory;

    private String label;

    private String name;

    /**
     * Only the target structure's name is kept; getTargetDataStructure looks it up again on every
     * call.
     */
    private String targetDataStructure;

    private long lastUpdateTimestamp;

    private boolean linkToSelf = false;

    /**
     * Filled once by the constructor, in the order the link returned the bindings; no getter
     * modifies it.
     */
    private List<Binding> bindings = new ArrayList<Binding>();

    /**
     * @see com.quatetro.openhr.IHRLink#getLabel()
     */
    public String getLabel() {
        return label;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getNameAndLabel()
     */
    public String getNameAndLabel() {
        return TString.nameAndLabel(name, label);
    }

    public final IHRDataStructure getTargetDataStructure() {
        return dataStructure.getDictionary().getDataStructureByName(targetDataStructure);
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    /**
     * Returns a new list so callers cannot change the link's bindings, though the Binding objects
     * in it are shared.
     */
    public List<Binding> getBindings() {
        return new ArrayList<Binding>(bindings);
    }

    public int getBindingCount() {
        return bindings != null ? bindings.size() : 0;
    }

    public int getSourceDataSectionCount() {
        return getSourceDataSections().size();
    }

    /**
     * Succeeds only when the bindings resolve to exactly one distinct section; zero or several
     * sections throw a RuntimeException that lists the set.
     */
    public IHRDataSection getSourceDataSection() {
        Set<IHRDataSection> sourceDataSections = getSourceDataSections();
        if (sourceDataSections.size() == 1) {
            return sourceDataSections.iterator().next();
        } else {
            throw new RuntimeException(
                "Unable to return the link's source data section for the link's source items refer to the following data sections: "
                    + sourceDataSections);
        }
    }

    /**
     * Collects distinct sections in first-seen order and drops a binding whose section name does
     * not resolve in the source structure. For example, bindings naming A, A and an unknown B give
     * {A}, so this set can be smaller than getSourceDataSectionNames().
     */
    public Set<IHRDataSection> getSourceDataSections() {
        Set<IHRDataSection> set = new LinkedHashSet<IHRDataSection>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();

            IHRDataSection sourceDataSection = getSourceDataStructure().getDataSectionByName(
                curBinding.getSourceDataSectionName());
            if (sourceDataSection != null) {
                set.add(sourceDataSection);
            }
        }

        return set;
    }

    public IHRDataStructure getSourceDataStructure() {
        return dataStructure;
    }

    /**
     * Finds the dossier type by name in the resolved target structure, or returns null when that
     * structure is not found.
     */
    public IHRDossierType getTargetDirectory() {
        IHRDataStructure targetDataStructure = dataStructure.getDictionary().getDataStructureByName(
            this.targetDataStructure);
        if (targetDataStructure != null) {
            return targetDataStructure.getDossierTypeByName(targetDirectory);
        } else {
            return null;
        }
    }

    public boolean isLinkToSelf() {
        return linkToSelf;
    }

    public String getSourceDataSectionName() {
        return getSourceDataSection().getName();
    }

    /**
     * Raw names taken straight from the bindings, in first-seen order. They include names that do
     * not resolve and a null name if a binding has one.
     */
    public Set<String> getSourceDataSectionNames() {
        Set<String> set = new LinkedHashSet<String>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();
            set.add(curBinding.getSourceDataSectionName());
        }

        return set;
    }

    public String getSourceDataStructureName() {
        return dataStructure.getName();
    }

    public String getTargetDataStructureName() {
        return targetDataStructure;
    }

    public String getTargetDirectoryName() {
        return targetDirectory;
    }

    /**
     * Same rule as getSourceDataSection, applied to the sections resolved in the target structure.
     */
    public IHRDataSection getTargetDataSection() throws RuntimeException {
        Set<IHRDataSection> targetDataSections = getTargetDataSections();
        if (targetDataSections.size() == 1) {
            return targetDataSections.iterator().next();
        } else {
            throw new RuntimeException(
                "Unable to return the link's target data section for the link's target items refer to the following data sections: "
                    + targetDataSections);
        }
    }

    public int getTargetDataSectionCount() {
        return getTargetDataSections().size();
    }

    /**
     * Propagates any exception that getTargetDataSection throws when the target sections are not
     * exactly one.
     */
    public String getTargetDataSectionName() throws RuntimeException {
        return getTargetDataSection().getName();
    }

    public Set<String> getTargetDataSectionNames() {
        Set<String> set = new LinkedHashSet<String>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();
            set.add(curBinding.getTargetDataSectionName());
        }

        return set;
    }

    /**
     * Mirrors getSourceDataSections, but each name is resolved in the target structure, which is
     * fetched from the dictionary on every pass through the loop.
     */
    public Set<IHRDataSection> getTargetDataSections() {
        Set<IHRDataSection> set = new LinkedHashSet<IHRDataSection>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();

            IHRDataSection targetDataSection = getTargetDataStructure().getDataSectionByName(
                curBinding.getTargetDataSectionName());
            if (targetDataSection != null) {
                set.add(targetDataSection);
            }
        }

        return set;
    }
}
