package com.quatetro.openhr.helper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Bean that represents a basic rule entry.
 */

@SuppressWarnings({"NonFinalFieldReferencedInHashCode"})

public class RuleEntry implements Serializable, Comparable<RuleEntry>
{
    /**
     * Serial version ID.
     */

    private static final long serialVersionUID = -1474074790921023018L;

    /**
     * Comparator by code.
     */

    public static final class ComparatorByCode implements Comparator<RuleEntry>, Serializable
    {
        /**
         * Serial version ID.
         */

        private static final long serialVersionUID = -4065012154615995222L;

        /**
         * Comparison method.
         *
         * @param entry1 &quot;entry 1&quot;
         * @param entry2 &quot;entry 2&quot;
         * @return the result of the comparison
         */

        public final int compare(RuleEntry entry1, RuleEntry entry2)
        {
            // Codes are never blank, so this comparison cannot hit a null code.
            return entry1.getCode().compareTo(entry2.getCode());
        }
    }

    /**
     * Comparator by short label.
     */

    public static final class ComparatorByShortLabel implements Comparator<RuleEntry>, Serializable
    {
        /**
         * Serial version ID.
         */

        private static final long serialVersionUID = 6252340943038771677L;

        /**
         * Language.
         */

        private final String language;

        /**
         * Constructor.
         *
         * @param pLanguage language
         */

        public ComparatorByShortLabel(String pLanguage)
        {
            Validate.isTrue(!StringUtils.isBlank(pLanguage), "The given language <" + pLanguage + "> is blank");

            language = pLanguage;
        }

        /**
         * Comparison method.
         *
         * @param entry1 &quot;entry 1&quot;
         * @param entry2 &quot;entry 2&quot;
         * @return the result of the comparison
         */

        public final int compare(RuleEntry entry1, RuleEntry entry2)
        {
            String label1 = entry1.getShortLabel(language);
            String label2 = entry2.getShortLabel(language);

            // A missing label for the language sorts as an empty string, that is before every
            // entry that has one.
            if (label1 == null)
                label1 = "";
            if (label2 == null)
                label2 = "";

            return label1.compareTo(label2);
        }
    }

    /**
     * Comparator by long label.
     */

    public static final class ComparatorByLongLabel implements Comparator<RuleEntry>, Serializable
    {
        /**
         * Serial version ID.
         */

        private static final long serialVersionUID = -2541539414790537018L;

        /**
         * Language.
         */

        private final String language;

        /**
         * Constructor.
         *
         * @param pLanguage language
         */

        public ComparatorByLongLabel(String pLanguage)
        {
            Validate.isTrue(!StringUtils.isBlank(pLanguage), "The given language <" + pLanguage + "> is blank");

            language = pLanguage;
        }

        /**
         * Comparison method.
         *
         * @param entry1 &quot;entry 1&quot;
         * @param entry2 &quot;entry 2&quot;
         * @return the result of the comparison
         */

        public final int compare(RuleEntry entry1, RuleEntry entry2)
        {
            String label1 = entry1.getLongLabel(language);
            String label2 = entry2.getLongLabel(language);

            // Same null handling as the short-label comparator: missing labels sort first.
            if (label1 == null)
                label1 = "";
            if (label2 == null)
                label2 = "";

            return label1.compareTo(label2);
        }
    }

    private final String model;
    private final String directory;
    private final String code;

    // Label maps are keyed by language; a second add for the same language replaces both labels.
    private Map<String, String> shortLabels = new HashMap<String, String>();
    private Map<String, String> longLabels = new HashMap<String, String>();

    private transient String cachedToString;
    // -1 means "not yet computed"; if the real hash happens to be -1 it is just recomputed on
    // every call, which is still correct.
    private transient int cachedHashCode = -1;

    /**
     * Constructor.
     *
     * @param pModel     rule model (blank if the given directory is &quot;AAA&quot; or &quot;AAB&quot;)
     * @param pDirectory rule directory
     * @param pCode      rule code
     */

    RuleEntry(String pModel, String pDirectory, String pCode)
    {
        // Data validation

        if ("AAA".equals(pDirectory) || "AAB".equals(pDirectory))
            Validate.isTrue(StringUtils.isBlank(pModel), "The given model <" + pModel + "> isn't blank");
        else
            Validate.isTrue(!StringUtils.isBlank(pModel), "The given model <" + pModel + "> is blank");

        // The model check above runs before the directory check, so a null directory falls into
        // the non-blank-model branch first.
        Validate.isTrue(!StringUtils.isBlank(pDirectory), "The given directory <" + pDirectory + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(pCode), "The given code <" + pCode + "> is blank");

        directory = pDirectory;
        code = pCode;
        model = pModel;
    }

    /**
     * Gets the rule code.
     *
     * @return rule code (can't be blank)
     */

    public String getCode()
    {
        return code;
    }

    /**
     * Gets the rule directory.
     *
     * @return rule directory (can't be blank)
     */

    public String getDirectory()
    {
        return directory;
    }

    /**
     * Gets the rule model.
     *
     * @return rule model (blank if the directory is &quot;AAA&quot; or &quot;AAB&quot;)
     */

    public String getModel()
    {
        return model;
    }

    /**
     * Indicates whether this rule entry is equal to another object.
     *
     * @param obj &quot;object&quot; to test
     * @return <code>true</code> if this object is the same as the one given, <code>false</code> otherwise
     */

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        if (obj instanceof RuleEntry)
        {
            RuleEntry entry = (RuleEntry) obj;

            // Equality uses the same three fields as hashCode and compareTo, so it stays
            // consistent with both.
            return StringUtils.equals(model, entry.model) &&
                    StringUtils.equals(directory, entry.directory) &&
                    StringUtils.equals(code, entry.code);
        }

        return false;
    }

    /**
     * Gets the hash code of this rule entry.
     *
     * @return a number as a hash code for this object (for java.util.HashSet and java.util.HashMap)
     */

    @SuppressWarnings({"NonFinalFieldReferenceInEquals", "MagicNumber"})

    @Override
    public synchronized int hashCode()
    {
        // Caching is valid because model, directory and code are final; the label maps take no
        // part in the hash.
        if (cachedHashCode == -1)
        {
            int hash = 17;

            if (model != null)
                hash = hash * 53 + model.hashCode();

            if (directory != null)
                hash = hash * 53 + directory.hashCode();

            if (code != null)
                hash = hash * 53 + code.hashCode();

            cachedHashCode = hash;
        }

        return cachedHashCode;
    }

    /**
     * Gets a string that represents the rule entry.
     *
     * @return a string that represents the rule entry
     */

    @SuppressWarnings({"NonFinalFieldReferencedInToString"})

    @Override
    public synchronized String toString()
    {
        // The string is cached once; it depends only on the final fields, so it never goes stale.
        if (cachedToString == null)
            cachedToString = new StringBuilder().
                    append("RuleEntry[model=").append(model).
                    append(", directory=").append(directory).
                    append(", code=").append(code).append("]").
                    toString();

        return cachedToString;
    }

    /**
     * Compares this object to another rule entry.
     *
     * @param entry &quot;rule entry&quot; to compare
     * @return a negative number, zero, or a positive number if this object is respectively less than, equal to,
     * or greater than the <code>RuleEntry</code> passed as an object to be compared
     */

    public int compareTo(RuleEntry entry)
    {
        // StringUtils.equals handles nulls only in the test; model may be null for the
        // directories without a model, so a null model sorts before any other.
        if (!StringUtils.equals(model, entry.model))
            return model == null ? -1 : entry.model == null ? 1 : model.compareTo(entry.model);

        if (!StringUtils.equals(directory, entry.directory))
            return directory.compareTo(entry.directory);

        if (!StringUtils.equals(code, entry.code))
            return code.compareTo(entry.code);

        return 0;
    }

    /**
     * Adds labels for the given language.
     *
     * @param language   language
     * @param shortLabel short label (can be blank)
     * @param longLabel  long label (can be blank)
     */

    void addLabels(String language, String shortLabel, String longLabel)
    {
        // Blank or null labels are stored as given; getShortLabel then returns that value rather
        // than null.
        shortLabels.put(language, shortLabel);
        longLabels.put(language, longLabel);
    }

    /**
     * Gets the short label for the given language.
     *
     * @param language language
     * @return <code>null</code> if no labels match the given language
     */

    public String getShortLabel(String language)
    {
        return shortLabels.get(language);
    }

    /**
     * Gets the long label for the given language.
     *
     * @param language language
     * @return <code>null</code> if no labels match the given language
     */

    public String getLongLabel(String language)
    {
        return longLabels.get(language);
    }

    @SuppressWarnings({"UNUSED_SYMBOL"})

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
        // Transient fields come back as 0 after deserialization, so the hash cache is reset to its
        // "not computed" marker; cachedToString correctly defaults to null.
        cachedHashCode = -1;
    }

    /**
     * Gets the long labels of the rule entry.
     *
     * @return the long labels of the rule entry;
     * map is empty if the rule entry has no long label for any language
     */

    public Map<String, String> getLongLabels()
    {
        // The view is read-only but live: labels added later through addLabels show up in it.
        return Collections.unmodifiableMap(longLabels);
    }

    /**
     * Gets the short labels of the rule entry.
     *
     * @return the short labels of the rule entry;
     * map is empty if the rule entry has no short label for any language
     */

    public Map<String, String> getShortLabels()
    {
        return Collections.unmodifiableMap(shortLabels);
    }
}
