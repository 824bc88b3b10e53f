package com.quatetro.openhr.helper;

import com.quatetro.datasource.TDataNode;
import com.quatetro.logging.Log;
import com.quatetro.openhr.IHRConversation;
import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRSessionUser;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.beans.HRExtractionSource;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * The {@link RuleEntryProvider} loads the {@link RuleEntry} objects if needed. The {@link RuleEntryProvider} is created for a {@link IHRSession} and
 * a {@link IHRUser}.<br>
 * The rule entries are read from the directories ZD00 and ZD01, filtered by the model and the directory.<br>
 * The directories <b>AAA</b> and <b>AAB</b> have no model; all other directories require one.
 * 
 * @uml.dependency targets="com.quatetro.openhr.helper.ModelResolver"
 * @uml.dependency targets="com.quatetro.openhr.helper.RuleSystemDataStructureResolver"
 */
public class RuleEntryProvider implements IRuleEntryProvider {

    /** A reference to the OpenHR<sup>2c &#174;</sup> client (-backend) logger. */
    private static final Log logger = OPHRCLogger.main;
    /** The conversation by which this {@link RuleEntryProvider} was created. */
    private IHRConversation conversation;
    /** The role by which this {@link RuleEntryProvider} was created. */
    private IHRRole role;
    /**
     * The model resolver allows to determinate the model to which a rule system belongs.
     */
    private ModelResolver modelResolver;
    /**
     * The rule system data structure resolver help to judge if a source data structure (eg. <b>DC01</b>) has an associated rule system data
     * structure (eg. <b>DS02</b>).
     */
    private RuleSystemDataStructureResolver ruleSystemDataStructureResolver;

    /**
     * This class is used as a composite key for the {@link Map} of already loaded rule entries - the <i>directory</i> and<br>
     * <i>model</i> pair.
     */
    private static final class Directory implements Serializable, Comparable<Directory> {
        /** A unique ID for this class. */
        private static final long serialVersionUID = -1130610964314472117L;
        /**
         * The model. The model is blank in case of the directories <code>AAA</code> and <code>AAB</code>.
         */
        private final String model;
        /** The directory. */
        private final String directory;
        /** A cached string representation of a {@link Directory} for a given model / directory pair. */
        private transient String cachedToString;
        /** A cached hash code. */
        private transient int cachedHashCode = -1;

        /**
         * Creates a new {@link Directory} instance to be used as a composite key for the {@link Map} of already loaded rule entries - the directory and
         * model
         * pair.
         * 
         * @param model
         *            the model for the rule entry(s). The model must be blank in case of the directories <code>AAA</code> and <code>AAB</code>.
         * @param directory
         *            the directory (rule system) for the rule entry(s).
         * @throws IllegalArgumentException
         *             if the directory is <code>AAA</code> or <code>AAB</code> AND the <i>model</i> isn't blank.
         * @throws IllegalArgumentException
         *             if the given <i>directory</i> is blank.
         * @throws IllegalArgumentException
         *             if the <i>directory</i> isn't <code>AAA</code> or <code>AAB</code> AND the <i>model</i> is blank.
         */
        public Directory(final String model, final String directory) {
            // AAA and AAB are the only directories that must come without a model; every other
            // directory needs one, so a key never mixes the two cases.
            if ("AAA".equals(directory) || "AAB".equals(directory)) {
                Validate.isTrue(StringUtils.isBlank(model), "The given model <" + model + "> isn't blank");
            } else {
                Validate.isTrue(!StringUtils.isBlank(model), "The given model <" + model + "> is blank");
            }
            // The directory check runs after the model check, so a blank directory with a blank
            // model fails first with the model message, not the directory one.
            Validate.isTrue(!StringUtils.isBlank(directory), "The given directory <" + directory + "> is blank");

            this.model = model;
            this.directory = directory;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (obj instanceof Directory) {
                final Directory directory = (Directory) obj;

                // StringUtils.equals treats two nulls as equal, so equality holds even where a
                // field is null, matching the null-tolerant hashCode below.
                return StringUtils.equals(model, directory.model) && StringUtils.equals(this.directory, directory.directory);
            }

            return false;
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        @Override
        public synchronized int hashCode() {
            // -1 marks "not computed yet"; a key whose real hash happens to be -1 is simply
            // recomputed on each call, which is still correct.
            if (cachedHashCode == -1) {
                // Example: with model "M" and directory "D", hash = (7 * 29 + "M".hashCode()) * 29
                // + "D".hashCode().
                int hash = 7;

                if (model != null) {
                    hash = hash * 29 + model.hashCode();
                }

                if (directory != null) {
                    hash = hash * 29 + directory.hashCode();
                }

                cachedHashCode = hash;
            }

            return cachedHashCode;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public synchronized String toString() {
            if (cachedToString == null) {
                cachedToString = "Directory[model=" + model + ", directory=" + directory + "]";
            }

            return cachedToString;
        }

        /**
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(final Directory directory) {
            // The model is compared first, so keys sort by model and then by directory; a null
            // model on this side throws NullPointerException when the models differ.
            if (!StringUtils.equals(model, directory.model)) {
                return model.compareTo(directory.model);
            }

            if (!StringUtils.equals(this.directory, directory.directory)) {
                return this.directory.compareTo(directory.directory);
            }

            return 0;
        }

        /**
         * Resets the cached hash code on deserialization.
         * 
         * @param in a reference to the data input stream
         * @throws IOException if an I/O error occurs
         * @throws ClassNotFoundException if the class for a deserialized object cannot be found 
         */
        private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Transient fields come back as 0 after deserialization, and 0 would be taken as a
            // computed hash, so the marker is set back to -1 to force a recompute.
            cachedHashCode = -1;
        }
    }

    /**
     * The map of rule system {@link RuleEntry}'s keyed with<br>
     * {@link Directory}.
     */
    private Map<Directory, Map<String, RuleEntry>> directories = new LinkedHashMap<Directory, Map<String, RuleEntry>>();

    /**
     * Creates a new {@link RuleEntryProvider} instance.
     * 
     * @param session
     *            the currently logged in session.
     * @throws IllegalArgumentException
     *             if the given session is <code>null</code>.
     */
    public RuleEntryProvider(final IHRSession session) {
        Validate.isTrue(session != null, "The given session is null");

        final IHRSessionUser sessionUser = session.getSessionUser();

        // Both the conversation and the role come from the session user, so they always belong
        // together.
        init(sessionUser.getMainConversation(), sessionUser.getRole());
    }

    /**
     * Creates a new {@link RuleEntryProvider} instance for the given <i>session</i> and <i>user</i>.
     * 
     * @param session
     *            the session for the user.
     * @param user
     *            the user to create the {@link RuleEntryProvider} for. The user belongs to the session.
     * @throws IllegalArgumentException
     *             if the given session is <code>null</code>.
     * @throws IllegalArgumentException
     *             if the given user is <code>null</code>.
     */
    public RuleEntryProvider(final IHRSession session, final IHRUser user) {
        Validate.isTrue(session != null, "The given session is null");
        Validate.isTrue(user != null, "The given user is null");

        final IHRSessionUser sessionUser = session.getSessionUser(user);

        init(sessionUser.getMainConversation(), sessionUser.getRole());
    }

    /**
     * Creates a new {@link RuleEntryProvider} instance.
     * 
     * @param conversation
     *            the (open) conversation.
     * @param role
     *            the role.
     * @throws IllegalArgumentException
     *             if the given conversation is <code>null</code>.
     * @throws IllegalArgumentException
     *             if the given role is <code>null</code>.
     */
    public RuleEntryProvider(final IHRConversation conversation, final IHRRole role) {
        Validate.isTrue(conversation != null, "The given conversation is null");
        Validate.isTrue(role != null, "The given role is null");

        init(conversation, role);
    }

    /**
     * Initialising the {@link RuleEntryProvider} instance.
     * 
     * @param conversation the (opened) conversation.
     * @param role the role.
     * @throws IllegalArgumentException if the given conversation is <code>null</code>.
     * @throws IllegalArgumentException if the given role is <code>null</code>.
     */
    private void init(final IHRConversation conversation, final IHRRole role) {
        // These checks repeat the public constructors because the session-based constructors reach
        // init without checking the session user's conversation and role.
        Validate.isTrue(conversation != null, "The given conversation is null");
        Validate.isTrue(role != null, "The given role is null");

        this.conversation = conversation;
        this.role = role;

        // Both resolvers share the session of the conversation's user, not the session passed to a
        // constructor.
        modelResolver = new ModelResolver(conversation.getUser().getSession());
        ruleSystemDataStructureResolver = new RuleSystemDataStructureResolver(conversation.getUser().getSession());
    }

    /**
     * @see com.quatetro.openhr.helper.IRuleEntryProvider#getRuleEntries(java.lang.String, java.lang.String, java.lang.String)
     */
    public synchronized Map<String, RuleEntry> getRuleEntries(final String ruleSystem, final String sourceDataStructure, final String directory) {
        // The rule system data structure may come back null when the source structure has no
        // mapping; the model resolver receives it as it is.
        final String ruleSystemDataStructure = ruleSystemDataStructureResolver.getRuleSystemDataStructure(sourceDataStructure);
        final String model = modelResolver.getModel(ruleSystem, sourceDataStructure, ruleSystemDataStructure, directory);

        return getRuleEntries(model, directory);
    }

    /**
     * @see com.quatetro.openhr.helper.IRuleEntryProvider#getRuleEntries(java.lang.String, java.lang.String)
     */
    public synchronized Map<String, RuleEntry> getRuleEntries(final String model, final String directory) {
        // Building the key runs the model/directory validation, so invalid pairs fail before any
        // query is issued.
        final Directory key = new Directory(model, directory);

        // Each model/directory pair is queried once and served from the cache afterwards, until
        // clear() is called.
        if (!directories.containsKey(key)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Loading rule entries for directory <" + directory + "> and model <" + model + "> ...");
            }

            final HRExtractionSource extractionSource = new HRExtractionSource();

            extractionSource.setConversation(conversation);
            extractionSource.setRole(role);
            // The model and directory are placed between the <QB> and <QE> markers; ordering by
            // code and then language groups the rows of each code together.
            extractionSource
                    .setSQLExtraction("SELECT A.CDCODE, B.CDLANG, B.LIBLON, B.LIBABR FROM ZD00 A, ZD01 B WHERE A.NUDOSS=B.NUDOSS AND A.CDREGL=<QB>"
                            + model + "<QE> AND A.CDSTCO=<QB>" + directory + "<QE> ORDER BY CDCODE, CDLANG");
            extractionSource.setActive(true);

            Map<String, RuleEntry> map = new LinkedHashMap<String, RuleEntry>();

            try {
                final TDataNode node = extractionSource.getDataNode();

                String curCode;
                String curLanguage;
                String curShortLabel;
                String curLongLabel;

                // An empty result skips the loop and caches an empty map, so a pair with no
                // entries is not queried again.
                if (node.first()) {
                    do {
                        curCode = node.getStringByName("CDCODE");
                        curLanguage = node.getStringByName("CDLANG");
                        curShortLabel = node.getStringByName("LIBABR");
                        curLongLabel = node.getStringByName("LIBLON");

                        // One code has one row per language, so an existing entry only gains more
                        // labels.
                        RuleEntry ruleEntry = map.get(curCode);

                        if (ruleEntry == null) {
                            ruleEntry = new RuleEntry(model, directory, curCode);
                            map.put(curCode, ruleEntry);
                        }

                        ruleEntry.addLabels(curLanguage, curShortLabel, curLongLabel);

                    } while (node.next());
                }

                // The cached map is wrapped read-only so callers cannot change what later calls
                // will receive.
                map = Collections.unmodifiableMap(map);

                // The map is cached only after a full load; if reading fails, nothing is stored
                // and the next call queries again.
                directories.put(key, map);

                if (logger.isDebugEnabled()) {
                    logger.debug("Successfully loaded " + Integer.toString(map.size()) + " rule entries for directory <" + directory + "> and model <"
                            + model + ">");
                }
            } finally {
                // The source is closed whether loading succeeded or threw.
                if (extractionSource.isActive()) {
                    extractionSource.setActive(false);
                }
            }

        }

        return directories.get(key);
    }

    /**
     * @see com.quatetro.openhr.helper.IRuleEntryProvider#getRuleEntry(java.lang.String, java.lang.String, java.lang.String)
     */
    public RuleEntry getRuleEntry(final String model, final String directory, final String code) {
        // A blank model is rejected here even for AAA and AAB, so entries from those two
        // directories cannot be reached through this method.
        Validate.isTrue(!StringUtils.isBlank(model), "The given model <" + model + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(directory), "The given directory <" + directory + "> is blank");
        Validate.isTrue(!StringUtils.isBlank(code), "The given code <" + code + "> is blank");

        return getRuleEntries(model, directory).get(code);
    }

    /**
     * Returns the conversation by which this {@link RuleEntryProvider} was created.
     * 
     * @return the conversation
     */
    public IHRConversation getConversation() {
        return conversation;
    }

    /**
     * Returns the role by which this {@link RuleEntryProvider} was created.
     * 
     * @return the role
     */
    public IHRRole getRole() {
        return role;
    }

    /**
     * Clears internal maps and {@link ModelResolver} objects.
     * 
     * @see com.quatetro.openhr.helper.IRuleEntryProvider#clear()
     */
    public synchronized void clear() {
        directories.clear();
        // The rule system data structure resolver is not cleared here, so its mappings outlive
        // this call.
        modelResolver.clear();
    }
}
