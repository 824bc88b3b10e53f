/*
 * Wraps a link read from a server result (HRResultGetLinks.Link) and exposes it through IHRLink.
 * It keeps only the names of the target structure, directory and sections, and resolves them on
 * each call through the dictionary of the source data structure. The constructor copies the link
 * fields and turns each result binding into an inner HRBindingImpl. Each binding reaches the
 * enclosing link's source structure and target structure name to resolve its own sections and
 * items. Aggregate queries walk the bindings to collect distinct source or target sections, and
 * the single-section getters throw unless that set holds exactly one section.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Both constructors are package-private, so instances are built only inside this package; each
 * keeps a reference to its source data structure, whose dictionary serves every name lookup below.
 */
public class HRLinkImpl implements IHRLink, Serializable {
    
    /** Classe interne reprsentant une couplage entre deux items. */
    private final class HRBindingImpl implements Binding, Serializable  {
        
        private static final long serialVersionUID = -5754617197062536978L;        
        /**
         * Names copied from the result binding; the matching sections and items are looked up on
         * demand rather than held.
         */
        private String sourceDataSectionName;
        private String sourceItemName;
        private String targetDataSectionName;
        private String targetItemName;
        /**
         * Constant-value metadata is copied as is; no code in this class interprets constantValue,
         * valueLength, valueDecimalCount or value beyond returning them.
         */
        private boolean constantValue;
        private int valueLength;
        private int valueDecimalCount;
        private String value;
        
        /** Constructeur.*/
        public HRBindingImpl(HRResultGetLinks.Binding binding) {
            // Every field is copied from the result binding at construction, so later changes to
            // that binding object do not reach this instance.
            this.sourceDataSectionName = binding.getSourceDataSection();
            this.sourceItemName = binding.getSourceItem();
            this.targetDataSectionName = binding.getTargetDataSection();
            this.targetItemName = binding.getTargetItem();
            // Autres infos
            this.constantValue = binding.isConstantValue();
            this.valueLength = binding.getValueLength();
            this.valueDecimalCount = binding.getValueDecimalCount();
            this.value = binding.getValue();
        } 
        
        /**
         * @see com.quatetro.openhr.IHRLink.Binding#isConstantValue()
         */
        public boolean isConstantValue() {
            return constantValue;
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getSourceDataSectionName()
         */
        public String getSourceDataSectionName() {
            return sourceDataSectionName;
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getSourceItemName()
         */
        public String getSourceItemName() {
            return sourceItemName;
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getTargetItemName()
         */
        public String getTargetItemName() {
            return targetItemName;
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getValue()
         */
        public String getValue() {
            return value;
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getValueDecimalCount()
         */
        public int getValueDecimalCount() {
            return valueDecimalCount;
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getValueLength()
         */
        public int getValueLength() {
            return valueLength;
        }
        
        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            // Two bindings are equal when source section, source item and target item names match;
            // StringUtils.equals treats two nulls as equal. The target section name and the value
            // fields are not compared.
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            
            // The instanceof test also accepts bindings belonging to another HRLinkImpl, since the
            // inner class type is the same for every enclosing instance.
            if (obj instanceof HRBindingImpl) {
                HRBindingImpl binding = (HRBindingImpl)obj;                   
                return StringUtils.equals(sourceDataSectionName, binding.sourceDataSectionName)
                    && StringUtils.equals(sourceItemName, binding.sourceItemName)
                    && StringUtils.equals(targetItemName, binding.targetItemName);
            }
            
            return false;
        }
        
        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            // Uses the same three names as equals, so equal bindings hash alike; a null name is
            // skipped rather than mixed in. Example: with only sourceItemName "A" non-null, 17*37
            // + 65 gives 694.
            int hash = 17;
            if (sourceDataSectionName != null)
                hash = hash*37 + sourceDataSectionName.hashCode();
            if (sourceItemName != null) 
                hash = hash*37 + sourceItemName.hashCode();
            if (targetItemName != null)
                hash = hash*37 + targetItemName.hashCode();
            return hash;
        }
        
        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return "HRBindingImpl[" +
                "sourceDataSection=" + sourceDataSectionName +
                ", sourceItem=" + sourceItemName +
                ", targetItem=" + targetItemName + "]";
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getSourceDataSection()
         */
        public IHRDataSection getSourceDataSection() {
            // Resolves through the enclosing link's source structure; getSourceItem builds on this
            // lookup.
            return getSourceDataStructure().getDataSectionByName(sourceDataSectionName);
        }
        
        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getSourceItem()
         */
        public IHRItem getSourceItem() {
            // Chains a section lookup and then an item lookup by name, so the section must resolve
            // for the item lookup to run.
            return getSourceDataSection().getItemByName(sourceItemName);
        }
        
        /** 
         * @see com.quatetro.openhr.IHRLink.Binding#getTargetItem()
         */
        public IHRItem getTargetItem() {
            // Goes through getTargetDataSection, which yields null when the target structure name
            // is unknown to the dictionary.
            return getTargetDataSection().getItemByName(targetItemName); 
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getTargetDataSection()
         */
        public IHRDataSection getTargetDataSection() {
            // The target structure is looked up each call by the enclosing link's stored name, so
            // the result follows whatever the dictionary holds at call time.
            IHRDataStructure dataStructure = HRLinkImpl.this.dataStructure.getDictionary()
                .getDataStructureByName(HRLinkImpl.this.targetDataStructure);
            if (dataStructure != null) {
                return dataStructure.getDataSectionByName(targetDataSectionName);
            } else {
                return null;
            }
        }

        /**
         * @see com.quatetro.openhr.IHRLink.Binding#getTargetDataSectionName()
         */
        public String getTargetDataSectionName() {
            return targetDataSectionName;
        }
    }
    
    private static final long serialVersionUID = -1646007267103109635L;
    /** La structure source */
    private IHRDataStructure dataStructure;    
    /** Le nom du lien. */
    private String name;
    /** Le libell du lien pour chaque langue. */
    private Map<Character, String> labels = new LinkedHashMap<Character, String>();
    /** Le nom de la structure cible. */
    private String targetDataStructure;
    /** Le dossier cible. */
    private String targetDirectory;
    /** Timestamp de la derniere mise  jour. */
    private long lastUpdateTimestamp;
    /** Indique si le lien est vers soi-mme. */
    private boolean linkToSelf;
    /** Les couplages. */
    private List<Binding> bindings = new ArrayList<Binding>();
        
    /**
     * Constructeur
     * @param _dataStructure la dataStructure dans laquelle est dfini le lien
     * @param link le lien
     * @throws IllegalArgumentException si les paramtres passs sont null
     */
    HRLinkImpl(IHRDataStructure _dataStructure, HRResultGetLinks.Link link) {
        // Both arguments are checked first because the data structure's dictionary is needed below
        // for the default language; Validate.isTrue throws IllegalArgumentException with the given
        // message.
        Validate.isTrue(_dataStructure != null, "The given data structure is null");
        Validate.isTrue(link != null, "The given link is null");
        
        this.dataStructure = _dataStructure;
        this.linkToSelf = link.isLinkToSelf();
        this.targetDataStructure = link.getTargetDataStructure();
        this.targetDirectory = link.getTargetDirectory();
        this.name = link.getName();
        // The single label from the result is filed under the dictionary's default language; the
        // three-argument constructor adds other languages afterwards.
        this.labels.put(_dataStructure.getDictionary().getDefaultLanguage(), link.getLabel());
        // The result's timestamp is dereferenced directly, so it must be non-null; only the long
        // from getTime() is kept.
        this.lastUpdateTimestamp = link.getLastUpdateTimestamp().getTime();     
        // prpare la liste des couplages
        Iterator<HRResultGetLinks.Binding> iter = link.getBindings().iterator();
        while (iter.hasNext()) bindings.add(new HRBindingImpl(iter.next()));
    }
    
    /**
     * Runs the main constructor first, so the default-language label is already present; putAll
     * then adds the given labels and replaces the default one if the map holds the same language
     * key.
     */
    HRLinkImpl(IHRDataStructure _dataStructure, HRResultGetLinks.Link link, Map<Character, String> labels) {
        this(_dataStructure, link);
        Validate.isTrue(labels != null, "The given map of labels is null");
        this.labels.putAll(labels);
    }
    
    /**
     * @see com.quatetro.openhr.IHRLink#getLabel()
     */
    public String getLabel() {
        return getDefaultLabel();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getDefaultLabel()
     */
    public String getDefaultLabel() {
        // The default language is read from the dictionary on each call; the result is null when
        // no label is stored for it.
        return getLabel(dataStructure.getDictionary().getDefaultLanguage());
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getLabel(char)
     */
    public String getLabel(char language) {
        // The char is boxed to match the map's Character keys; a language with no entry gives
        // null.
        return labels.get(new Character(language));
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getLabels()
     */
    public Map<Character, String> getLabels() {
        // Returns a copy in insertion order, so callers can change it without touching this link's
        // labels.
        return new LinkedHashMap<Character, String>(labels);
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
        return getNameAndDefaultLabel();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getNameAndDefaultLabel()
     */
    public String getNameAndDefaultLabel() {
        // The default label passed on may be null when none is stored for the default language.
        return TString.nameAndLabel(name, getDefaultLabel());
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getNameAndLabel(char)
     */
    public String getNameAndLabel(char language) {
        return TString.nameAndLabel(name, getLabel(language));
    }
    
    /**
     * Retourne la structure de donnes cible.
     * @return la structure de donnes cible
     */    
    public final IHRDataStructure getTargetDataStructure() {
        // Resolved by name on each call; whatever the dictionary returns for the name, including
        // null, is passed straight back.
        return this.dataStructure.getDictionary().getDataStructureByName(this.targetDataStructure);
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getLastUpdateTimestamp()
     */
    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getBindings()
     */
    public List<Binding> getBindings() {
        // Returns a copy of the list, so adding or removing entries does not affect the link, but
        // the binding objects themselves are shared.
        return new ArrayList<Binding>(bindings);
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getBindingCount()
     */
    public int getBindingCount() {
        return bindings != null ? bindings.size() : 0;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataSectionCount()
     */
    public int getSourceDataSectionCount() {
        return getSourceDataSections().size();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataSection()
     */
    public IHRDataSection getSourceDataSection() {
        // Accepts only exactly one distinct resolved source section; zero (no bindings, or no
        // names that resolve) or several both throw a RuntimeException listing the set. Example:
        // bindings on sections S1, S1 and S2 give a set of two and throw.
        Set<IHRDataSection> sourceDataSections = getSourceDataSections();
        if (sourceDataSections.size() == 1) {
            return sourceDataSections.iterator().next();
        } else {
            throw new RuntimeException(
                "Unable to return the link's source data section " +
                "for the link's source items refer to the following " +
                "data sections: " + sourceDataSections);
        }
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataSections()
     */
    public Set<IHRDataSection> getSourceDataSections() {
        // LinkedHashSet keeps first-seen order and drops repeats, so three bindings on one section
        // count once; names that do not resolve are left out, so getSourceDataSectionCount can be
        // lower than getSourceDataSectionNames().size().
        Set<IHRDataSection> set = new LinkedHashSet<IHRDataSection>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();
            IHRDataSection sourceDataSection = getSourceDataStructure()
                .getDataSectionByName(curBinding.getSourceDataSectionName());
            if (sourceDataSection != null) {
                set.add(sourceDataSection);
            }
        }
        return set;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataStructure()
     */
    public IHRDataStructure getSourceDataStructure() {
        return dataStructure;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDirectory()
     */
    public IHRDossierType getTargetDirectory() {
        // recherche de la dataStructure cible du lien
        IHRDataStructure targetDataStructure = dataStructure.getDictionary()
            .getDataStructureByName(this.targetDataStructure);
        // When the target structure name is not known to the dictionary, no dossier type is looked
        // up and null is returned.
        if (targetDataStructure != null) {
            return targetDataStructure.getDossierTypeByName(targetDirectory);
        } else {
            return null;
        }
    }

    /**
     * @see com.quatetro.openhr.IHRLink#isLinkToSelf()
     */
    public boolean isLinkToSelf() {
        return linkToSelf;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataSectionName()
     */
    public String getSourceDataSectionName() {
        // Throws through getSourceDataSection unless exactly one source section resolves.
        return getSourceDataSection().getName();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataSectionNames()
     */
    public Set<String> getSourceDataSectionNames() {
        // Collects the raw names from the bindings without resolving them, so unknown names and
        // null are kept, each once, in first-seen order.
        Set<String> set = new LinkedHashSet<String>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();
            set.add(curBinding.getSourceDataSectionName());
        }
        return set;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getSourceDataStructureName()
     */
    public String getSourceDataStructureName() {
        return dataStructure.getName();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDataStructureName()
     */
    public String getTargetDataStructureName() {
        // Returns the stored name, whereas getTargetDataStructure resolves it through the
        // dictionary.
        return targetDataStructure;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDirectoryName()
     */
    public String getTargetDirectoryName() {
        // Returns the stored name, whereas getTargetDirectory resolves it to a dossier type.
        return targetDirectory;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDataSection()
     */
    public IHRDataSection getTargetDataSection() throws RuntimeException {
        // Mirrors getSourceDataSection: exactly one distinct resolved target section is required,
        // otherwise a RuntimeException lists the set found.
        Set<IHRDataSection> targetDataSections = getTargetDataSections();
        if (targetDataSections.size() == 1) {
            return targetDataSections.iterator().next();
        } else {
            throw new RuntimeException(
                "Unable to return the link's target data section " +
                "for the link's target items refer to the following " +
                "data sections: " + targetDataSections);
        }
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDataSectionCount()
     */
    public int getTargetDataSectionCount() {
        return getTargetDataSections().size();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDataSectionName()
     */
    public String getTargetDataSectionName() throws RuntimeException {
        // The same single-section rule as getTargetDataSection applies, so this throws when zero
        // or several target sections resolve.
        return getTargetDataSection().getName();
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDataSectionNames()
     */
    public Set<String> getTargetDataSectionNames() {
        // Raw target section names from the bindings, unresolved, duplicates dropped, in
        // first-seen order.
        Set<String> set = new LinkedHashSet<String>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();
            set.add(curBinding.getTargetDataSectionName());
        }
        return set;
    }

    /**
     * @see com.quatetro.openhr.IHRLink#getTargetDataSections()
     */
    public Set<IHRDataSection> getTargetDataSections() {
        // Like getSourceDataSections, but each name is resolved in the target structure, which is
        // looked up again for every binding; unresolved names are skipped.
        Set<IHRDataSection> set = new LinkedHashSet<IHRDataSection>();
        Iterator<Binding> iter = bindings.iterator();
        while (iter.hasNext()) {
            Binding curBinding = iter.next();
            IHRDataSection targetDataSection = getTargetDataStructure()
                .getDataSectionByName(curBinding.getTargetDataSectionName());
            if (targetDataSection != null) {
                set.add(targetDataSection);
            }
        }
        return set;
    }
}
