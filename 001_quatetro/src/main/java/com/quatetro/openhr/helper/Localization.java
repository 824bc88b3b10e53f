package com.quatetro.openhr.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * <code>Localization</code> represents an OPEN HR localization.
 *
 */
public class Localization {

    private String name;

    private Map<String, String> labels;

    private Map<String, String> vocabularies;

    Localization(String name) {
        // Exactly two characters, matching the code cut from B.ZOBANA.
        Validate.isTrue(name != null && name.length() == 2, "Localization name must be 2 chars long");
        this.name = name;
        this.labels = new HashMap<String, String>();
        this.vocabularies = new HashMap<String, String>();
    }

    void addLabel(String lang, String label) {
        this.labels.put(lang, label);
    }

    void setVocabularies(Map<String, String> vocabularies) {
        // Replaces the map by reference, so later changes to the caller's map show here.
        this.vocabularies = vocabularies;
    }
    
    /**
     * Gets the name of the localization (2 letters).
     * @return the localization name
     */
    public String getName() {
    	return name;
    }

    /**
     * Gets the label for the given language.
     * @param lang as defined for the OPEN HR language
     * @return the label, <code>null</code> if not defined
     */
    public String getLabel(char lang) {
        return labels.get(String.valueOf(lang));
    }

    /**
     * Gets the vocabulary for the given language.
     * @param lang as defined for the OPEN HR language
     * @return the vocabulary, <code>null</code> if not defined
     */
    public String getVocabulary(char lang) {
        return vocabularies.get(String.valueOf(lang));
    }
    
    /**
     * Gets a map containing localized label for each language.
     * @return a map of <code>String</code> to <code>String</code>, empty map if no labels are defined
     */
    public Map<String, String> getLabels() {
    	// The constructor always sets labels, so the copy branch is the one taken.
    	if (labels == null) {
    		return Collections.emptyMap();
    	} else {
    		return new HashMap<String, String>(labels);
    	}
    }

}
