package com.quatetro.openhr.helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * A data class to hold information about a vocabulary (all languages).
 */
public class Vocabulary {

    /** The identifier of the vocabulary. Up to 3 characters. */
    private String name;
    /** The labels keyed with the language character (key). */
    private Map<String, String> labels;

    /**
     * Creates a new {@link Vocabulary} instance.
     *
     * @param name the identifier of the vocabulary, up to 3 characters.
     */
    Vocabulary(final String name) {
        // The name must be 1 to 3 characters long; null and empty names are rejected.
        Validate.isTrue(name != null && name.length() > 0 && name.length() <= 3, "Vocabulary name must be up to 3 chars");
        this.name = name;
        labels = new HashMap<String, String>();
    }

    /**
     * Adds a label for a language to this vocabulary.
     *
     * @param language the language.
     * @param label    the specific label.
     */
    void addLabel(final String language, final String label) {
        labels.put(language, label);
    }

    /**
     * The identifier of the vocabulary.
     *
     * @return the identifier of the vocabulary.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the label of this <i>Vocabulary</i> defined for the specified language (signature char).
     *
     * @param language the language (signature char).
     * @return the label of this <i>Vocabulary</i> defined for the specified language (signature char).
     */
    public String getLabel(final char language) {
        // Labels are keyed by String, so the char is turned into a one-character string to find
        // the label.
        return labels.get(String.valueOf(language));
    }
}
