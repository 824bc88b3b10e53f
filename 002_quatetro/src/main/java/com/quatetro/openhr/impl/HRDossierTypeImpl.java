package com.quatetro.openhr.impl;

import com.quatetro.openhr.IHRDataSection;
import com.quatetro.openhr.IHRDataStructure;
import com.quatetro.openhr.IHRDossierType;
import com.quatetro.openhr.IHRItem;
import com.quatetro.openhr.msg.HRResultGetDossierTypes;
import com.quatetro.util.TString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.Validate;

/**
 * Dossier type read from the server description, bound to the data structure it belongs to. Label,
 * data section name and copy maps are owned here and handed out only as copies.
 */
public class HRDossierTypeImpl
        implements IHRDossierType, Serializable {
    private static final long serialVersionUID = 1800365922200900633L;


    /** The code format of the dossier type */
    private short codeFormat;
    /** The code length of the dossier type */
    private short codeLength;
    /** The data section names of the dossier type (ascending order) */
    private Set<String> dataSectionNames = new TreeSet<String>();
    private IHRDataStructure dataStructure;
    /** The domain number of the dossier type */
    private String domainNumber;
    /** The list of labels */
    private Map<Character, String> labels = new LinkedHashMap<Character, String>();
    /** The name of the dossier type */
    private String name;
    private long lastUpdateTimestamp;


    /**
     * HRDossierTypeImpl Constructor.
     *
     * @param dataStructure The data structure the dossier type belongs to
     *      (must not be null)
     * @param dossierType The dossier type
     *      (must not be null)
     */
    HRDossierTypeImpl(IHRDataStructure dataStructure,
            HRResultGetDossierTypes.DossierType dossierType) {

        // Both arguments are checked before any field is set, so a failed check leaves no
        // half-built object.
        Validate.isTrue(dataStructure != null, "The given data structure is null");
        Validate.isTrue(dossierType != null, "The given dossier type is null");

        this.dataStructure = dataStructure;

        name = dossierType.getDossierTypeName();
        // The server label is stored under the dictionary default language. It is the only label
        // unless the three-argument constructor adds more.
        labels.put(dataStructure.getDictionary().getDefaultLanguage(), dossierType.getLabel());
        lastUpdateTimestamp = dossierType.getLastUpdateTimestamp();
        domainNumber = dossierType.getDomainNumber();
        // The server code format is converted to the local item type value, so getCodeFormat
        // compares with IHRItem.Type values, not with server codes.
        codeFormat = IHRItem.Type.byDesignServerType(dossierType.getCodeFormat()).getType();
        codeLength = dossierType.getCodeLength();
        // The names are copied into a TreeSet, which sorts them ascending and drops duplicates.
        dataSectionNames = new TreeSet<String>(dossierType.getDataSectionNames());
    }

    /**
     * HRDossierTypeImpl Constructor. Create a dossier type with a default
     * language and a list of labels.
     *
     * @param dataStructure The data structure the dossier type belongs to
     * @param dossierType The dossier type
     * @param dossierTypeLabels The list of labels (must not be null)
     */
    HRDossierTypeImpl(IHRDataStructure dataStructure,
            HRResultGetDossierTypes.DossierType dossierType,
            Map<Character, String> dossierTypeLabels) {

        this(dataStructure, dossierType);

        Validate.isTrue(dossierTypeLabels != null, "The given map of labels is null");

        // Runs after the default label is stored, so an entry for the default language in the
        // given map replaces the server label.
        labels.putAll(dossierTypeLabels);
    }

    /**
     * Return the code format (see IHRItem.Type).
     *
     * @return the code format.
     */
    public short getCodeFormat() {

        return codeFormat;
    }

    /**
     * Return the code length.
     *
     * @return the code length.
     */
    public short getCodeLength() {

        return codeLength;
    }

    /**
     * Return the names of the data sections contained by the dossier type (in
     * ascending order).
     *
     * @return the names of the data sections contained by the dossier type.
     */
    public Set<String> getDataSectionNames() {

        // A copy, so callers cannot change the names held here.
        return new TreeSet<String>(dataSectionNames);
    }

    /**
     * Return the data sections contained by the dossier type, in ascending
     * order of their names. Names not found in the data structure are skipped.
     *
     * @return the data sections contained by the dossier type.
     */
    public List<IHRDataSection> getDataSections() {

        List<IHRDataSection> list = new ArrayList<IHRDataSection>();
        Iterator<String> iter = getDataSectionNames().iterator();
        while (iter.hasNext()) {
            // A name the data structure cannot resolve gives null and is left out, so the list can
            // be shorter than getDataSectionNames().
            IHRDataSection dataSection = dataStructure.getDataSectionByName(iter.next());
            if (dataSection != null) {
                list.add(dataSection);
            }
        }
        return list;
    }

    /**
     * Return the data structure the dossier type belongs to.
     *
     * @return the data structure the dossier type belongs to.
     */
    public IHRDataStructure getDataStructure() {

        return dataStructure;
    }

    /**
     * Return the domain number of the dossier type.
     *
     * @return the domain number of the dossier type.
     */
    public String getDomainNumber() {

        return domainNumber;
    }

    /**
     * Return the default label of the dossier type (alias of getDefaultLabel()).
     *
     * @return the default label of the dossier type.
     *
     * @see IHRDossierType#getDefaultLabel()
     */
    public String getLabel() {

        return getDefaultLabel();
    }

    /**
     * Return the default label of the dossier type.
     *
     * @return the default label of the dossier type.
     */
    public String getDefaultLabel() {

        // The language is read from the dictionary on each call, so the result follows the
        // dictionary and can be null when no label exists for that language.
        return getLabel(dataStructure.getDictionary().getDefaultLanguage());
    }

    /**
     * Return the label of the dossier type.
     *
     * @param language The language identification
     *
     * @return the label of the dossier type or null if the label doesn't exist.
     */
    public String getLabel(char language) {

        return labels.get(language);
    }

    /**
     * Return the labels of the dossier type.
     *
     * @return the labels of the dossier type.
     */
    public Map<Character, String> getLabels() {

        // A copy that keeps insertion order: the default language first, then any added languages.
        return new LinkedHashMap<Character, String>(labels);
    }

    /**
     * Return the name of the dossier type.
     *
     * @return the name of the dossier type.
     */
    public String getName() {

        return name;
    }

    /**
     * Return "name (label)" string. "name (label)" is simply a quick and
     * readable form of the dossier type. The returned string is equivalent to
     * getNameAndDefaultLabel().
     *
     * @return the name + label
     *
     * @see IHRDossierType#getNameAndLabel()
     */
    public String getNameAndLabel() {

        return getNameAndDefaultLabel();
    }

    /**
     * Return the name and the default label of the object. The returned string is
     * formatted in the form "name (label)".
     *
     * @return the object name and default label (under the form : "name (label)")
     */
    public String getNameAndDefaultLabel() {

        return TString.nameAndLabel(name, getDefaultLabel());
    }

    /**
     * Return the name and label of the dossier type in a given language.
     * The returned string is formatted in the form "name (label)".
     *
     * @return the "name (label)" of the dossier type in the given language.
     *
     * @see IHRDossierType#getNameAndLabel(char)
     */
    public String getNameAndLabel(char language) {

        return TString.nameAndLabel(name, getLabel(language));
    }

    /**
     * Return True if the dossier type designates a directory, i.e. if it is
     * contained in the rule system data structure.
     *
     * @return True if the dossier type designates a directory
     */
    public boolean isDirectory() {

        // Depends only on the owning data structure, so every dossier type of the rule system
        // structure is a directory.
        return dataStructure.isRuleSystemDataStructure();
    }

    /**
     * Return the name and default label. Equivalent to getNameAndDefaultLabel().
     *
     * @return The dossier type name and default label
     *
     * @see #getNameAndDefaultLabel()
     */
    @Override
    public String toString() {

        return getNameAndDefaultLabel();
    }

    /**
     * Return the time stamp for the last concurrence update
     *
     * @return the time stamp for the last concurrence update.
     */
    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

}
