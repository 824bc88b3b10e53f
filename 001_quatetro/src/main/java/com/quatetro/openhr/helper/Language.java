/*
 * Holds a one-character language code together with that language's name as written in other
 * languages, keyed by the one-character code of the writing language.
 */
package com.quatetro.openhr.helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * <code>Language</code> hold localized label for every possible language.
 *
 */
public class Language {

    private char name;

    private Map<String, String> labels;

    Language(String name) {
        // Exactly one character is required because the name is stored as a char.
        Validate.isTrue(name != null && name.length() == 1, "Language name must be 1 char long");
        this.name = name.charAt(0);
        this.labels = new HashMap<String, String>();
    }

    void addLabel(String lang, String label) {
        this.labels.put(lang, label);
    }
    
    public char getName() {
    	return name;
    }
    
    /**
     * Returns the language's name written in the language itself.
     */
    public String getLabel() {
    	return labels.get(String.valueOf(name));
    }

    public String getLabel(char lang) {
        return labels.get(String.valueOf(lang));
    }

}
