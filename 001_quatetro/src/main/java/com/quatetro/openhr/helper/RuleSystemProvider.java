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

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * The {@link RuleSystemProvider} loads the {@link RuleSystem} objects if needed. The {@link RuleSystemProvider} is created for a {@link IHRSession}
 * and
 * a {@link IHRUser}.<br>
 * The rule systems are read from the directories <b>AAA</b> and <b>AAB</b> (the <i>CDSTCO</i> field) of the rule system data structure.<br>
 * Short and long descriptions of the rule systems were read from it's language dependent child data structures.
 * 
 * @see RuleSystem
 * @see com.quatetro.openhr.helper.RuleEntryProvider
 * @uml.dependency targets="com.quatetro.openhr.helper.RuleSystemDataStructureResolver"
 */
public final class RuleSystemProvider {

    /** A reference to the OpenHR<sup>2c &#174;</sup> client (-backend) logger. */
    private static final Log logger = OPHRCLogger.main;
    /** The conversation by which this {@link RuleSystemProvider} was created. */
    private IHRConversation conversation;
    /** The role by which this {@link RuleSystemProvider} was created. */
    private IHRRole role;
    /**
     * The rule system data structure resolver help to judge if a source data structure (eg. <b>DC01</b>) has an associated rule system data
     * structure (eg. <b>DS02</b>).
     */
    private RuleSystemDataStructureResolver ruleSystemDataStructureResolver;
    /** The loaded rule systems from directory AAA keyed with {@link RuleSystem#getRuleSystem()}. */
    private Map<String, RuleSystem> ruleSystemsFromAAA = Collections.emptyMap();
    /** The loaded rule systems from directory AAB keyed with {@link RuleSystem#getRuleSystem()}. */
    private Map<String, RuleSystem> ruleSystemsFromAAB = Collections.emptyMap();
    /** The rule system data structure whose rule systems are held in {@link #ruleSystemsFromAAA}. */
    private String ruleSystemDataStructureOfAAA;
    /** The rule system data structure whose rule systems are held in {@link #ruleSystemsFromAAB}. */
    private String ruleSystemDataStructureOfAAB;

    /**
     * Creates a new {@link RuleSystemProvider} instance.
     *
     * @param session
     *            the currently logged in session.
     * @throws IllegalArgumentException
     *             if the given session is <code>null</code>.
     */
    public RuleSystemProvider(final IHRSession session) {
        Validate.isTrue(session != null, "The given session is null");

        final IHRSessionUser sessionUser = session.getSessionUser();

        init(sessionUser.getMainConversation(), sessionUser.getRole());
    }

    /**
     * Creates a new {@link RuleSystemProvider} instance for the given <i>session</i> and <i>user</i>.
     *
     * @param session
     *            the session for the user.
     * @param user
     *            the user to create the {@link RuleSystemProvider} for. The user belongs to the session.
     * @throws IllegalArgumentException
     *             if the given session is <code>null</code>.
     * @throws IllegalArgumentException
     *             if the given user is <code>null</code>.
     */
    public RuleSystemProvider(final IHRSession session, final IHRUser user) {
        Validate.isTrue(session != null, "The given session is null");
        Validate.isTrue(user != null, "The given user is null");

        final IHRSessionUser sessionUser = session.getSessionUser(user);

        init(sessionUser.getMainConversation(), sessionUser.getRole());
    }

    /**
     * Creates a new {@link RuleSystemProvider} instance.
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
    public RuleSystemProvider(final IHRConversation conversation, final IHRRole role) {
        Validate.isTrue(conversation != null, "The given conversation is null");
        Validate.isTrue(role != null, "The given role is null");

        init(conversation, role);
    }

    /**
     * Initialising the {@link RuleSystemProvider} instance.
     *
     * @param conversation the (opened) conversation.
     * @param role the role.
     * @throws IllegalArgumentException if the given conversation is <code>null</code>.
     * @throws IllegalArgumentException if the given role is <code>null</code>.
     */
    private void init(final IHRConversation conversation, final IHRRole role) {
        Validate.isTrue(conversation != null, "The given conversation is null");
        Validate.isTrue(role != null, "The given role is null");

        this.conversation = conversation;
        this.role = role;

        ruleSystemDataStructureResolver = new RuleSystemDataStructureResolver(conversation.getUser().getSession());
    }

    /**
     * Returns the rule system of a given data structure by the rule system identifier. This method loads the rule system (and all others of the
     * data structure) if needed.
     * 
     * @param dataStructure
     *                the source data structure (eg. <b>DC01</b>).
     * @param ruleSystem
     *                the identifier for the rule system.
     * @return the requested rule system. If the rule system wasn't defined, <code>null</code> were returned.
     * @throws IllegalArgumentException
     *                 if the given rule system is not valid - ie. neither a non blank String nor a String of three blanks.
     * @throws IllegalArgumentException
     *                 if the given data structure is blank.
     */
    public RuleSystem getRuleSystem(final String dataStructure, final String ruleSystem) {
        // Exactly three blanks is accepted as a valid rule system identifier, while any other
        // blank value is rejected.
        Validate.isTrue("   ".equals(ruleSystem) || !StringUtils.isBlank(ruleSystem), "The given rule system <" + ruleSystem + "> isn't valid");
        Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given data structure <" + dataStructure + "> is blank");

        final Map<String, RuleSystem> ruleSystems = getRuleSystems(dataStructure);

        return ruleSystems.get(ruleSystem);
    }

    /**
     * Returns the rule systems of a given data structure keyed with {@link RuleSystem#getRuleSystem()}.
     * 
     * @param sourceDataStructure
     *                the source data structure (eg. <b>DC01</b>).
     * @return the rule systems keyed with {@link RuleSystem#getRuleSystem()}. If there's no associated rule system data structure, an empty Map
     *         were returned.
     * @throws IllegalArgumentException
     *                 if the given data structure is blank.
     */
    public Map<String, RuleSystem> getRuleSystems(final String sourceDataStructure) {
        Validate.isTrue(!StringUtils.isBlank(sourceDataStructure), "The given source data structure <" + sourceDataStructure + "> is blank");

        final String ruleSystemDataStructure = ruleSystemDataStructureResolver.getRuleSystemDataStructure(sourceDataStructure);

        // A source structure with no mapping, or one mapped to blanks, has no rule systems.
        if (StringUtils.isBlank(ruleSystemDataStructure)) {
            return Collections.<String, RuleSystem>emptyMap();
        }

        Map<String, RuleSystem> ruleSystems = null;

        // A structure that maps to itself reads directory AAA; any other mapping reads AAB.
        if (ruleSystemDataStructure.equals(sourceDataStructure)) {
            // Each directory is cached for the structure that loaded it last; a call for another
            // structure using the same directory reloads it. An empty load is retried on every call.
            if (ruleSystemsFromAAA.isEmpty() || !ruleSystemDataStructure.equals(ruleSystemDataStructureOfAAA)) {
                ruleSystemsFromAAA = Collections.synchronizedMap(loadRuleSystems(ruleSystemDataStructure, "AAA"));
                ruleSystemDataStructureOfAAA = ruleSystemDataStructure;
            }

            ruleSystems = ruleSystemsFromAAA;
        } else {
            if (ruleSystemsFromAAB.isEmpty() || !ruleSystemDataStructure.equals(ruleSystemDataStructureOfAAB)) {
                ruleSystemsFromAAB = Collections.synchronizedMap(loadRuleSystems(ruleSystemDataStructure, "AAB"));
                ruleSystemDataStructureOfAAB = ruleSystemDataStructure;
            }

            ruleSystems = ruleSystemsFromAAB;
        }

        return Collections.unmodifiableMap(ruleSystems);
    }

    /**
     * Loads the rule systems from the given directory.
     *
     * @param ruleSystemDataStructure the rule system data structure.
     * @param directory               the directory (AAA or AAB) to load the rule systems from.
     * @return the rule systems keyed with their code {@link RuleSystem#getRuleSystem()}
     */
    private synchronized Map<String, RuleSystem> loadRuleSystems(
            final String ruleSystemDataStructure, final String directory) {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading rule systems from directory <" + ruleSystemDataStructure + directory + "> ...");
        }

        final HRExtractionSource extractionSource = new HRExtractionSource(conversation, role);

        extractionSource.setSQLExtraction("SELECT A.CDCODE, A.CDRG01, A.CDRG02, A.CDRG03, A.CDRG04, A.CDRG05, A.CDRG06, A.CDRG07, A.CDRG08, A.CDRG09, "
                + "A.CDRG10, A.TEREGX, B.CDLANG, B.LIBABR, B.LIBLON FROM " + ruleSystemDataStructure + "00 A," + ruleSystemDataStructure
                + "01 B WHERE A.NUDOSS=B.NUDOSS AND A.CDSTCO=<QB>" + directory + "<QE> ORDER BY 1");
        extractionSource.setActive(true);

        try {
            final TDataNode node = extractionSource.getDataNode();

            // The map is sized to the row count, which is more than needed because each code spans
            // one row per language.
            final Map<String, RuleSystem> result = new HashMap<String, RuleSystem>(node.getRecordCount());

            String curRuleSystem;
            String curModel1;
            String curModel2;
            String curModel3;
            String curModel4;
            String curModel5;
            String curModel6;
            String curModel7;
            String curModel8;
            String curModel9;
            String curModel10;
            char language;
            String shortLabel;
            String longLabel;

            if (node.first()) {
                do {
                    curRuleSystem = node.getStringByName("CDCODE");
                    curModel1 = node.getStringByName("CDRG01");
                    curModel2 = node.getStringByName("CDRG02");
                    curModel3 = node.getStringByName("CDRG03");
                    curModel4 = node.getStringByName("CDRG04");
                    curModel5 = node.getStringByName("CDRG05");
                    curModel6 = node.getStringByName("CDRG06");
                    curModel7 = node.getStringByName("CDRG07");
                    curModel8 = node.getStringByName("CDRG08");
                    curModel9 = node.getStringByName("CDRG09");
                    curModel10 = node.getStringByName("CDRG10");

                    RuleSystem ruleSystem = result.get(curRuleSystem);

                    // Models are taken from the first row of a code only, since they repeat across
                    // that code's language rows.
                    if (ruleSystem == null) {
                        ruleSystem = new RuleSystem();

                        ruleSystem.setRuleSystemDataStructure(ruleSystemDataStructure);
                        ruleSystem.setRuleSystem(curRuleSystem);
                        ruleSystem.setModel1(curModel1);
                        ruleSystem.setModel2(curModel2);
                        ruleSystem.setModel3(curModel3);
                        ruleSystem.setModel4(curModel4);
                        ruleSystem.setModel5(curModel5);
                        ruleSystem.setModel6(curModel6);
                        ruleSystem.setModel7(curModel7);
                        ruleSystem.setModel8(curModel8);
                        ruleSystem.setModel9(curModel9);
                        ruleSystem.setModel10(curModel10);

                        result.put(curRuleSystem, ruleSystem);
                    }

                    // Only the first character of CDLANG is used as the language key.
                    language = node.getStringByName("CDLANG").charAt(0);
                    shortLabel = node.getStringByName("LIBABR");
                    longLabel = node.getStringByName("LIBLON");

                    ruleSystem.addLabels(language, shortLabel, longLabel);
                } while (node.next());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Successfully loaded " + Integer.toString(result.size()) + " rule system(s) from directory <"
                        + ruleSystemDataStructure + directory + ">");
            }

            return result;
        } finally {
            if (extractionSource.isActive()) {
                extractionSource.setActive(false);
            }
        }
    }

    /**
     * Returns the {@link IHRSession} of the user of this {@link RuleSystemProvider} instance.
     * 
     * @return the requested {@link IHRSession}.
     */
    public IHRSession getSession() {
        return conversation.getUser().getSession();
    }

    /**
     * Returns the {@link IHRUser} of the conversation of this {@link RuleSystemProvider} instance.
     * 
     * @return the requested {@link IHRUser}.
     */
    public IHRUser getUser() {
        return conversation.getUser();
    }

    /**
     * Returns the conversation by which this {@link RuleSystemProvider} was created.
     * 
     * @return the conversation
     */
    public IHRConversation getConversation() {
        return conversation;
    }

    /**
     * Returns the role by which this {@link RuleSystemProvider} was created.
     * 
     * @return the role
     */
    public IHRRole getRole() {
        return role;
    }

    /**
     * Clears internal maps and {@link RuleSystemDataStructureResolver} objects.
     */
    public synchronized void clear() {
        ruleSystemDataStructureResolver.clear();
        // When nothing has been loaded yet, these fields still hold the immutable empty map, and
        // clearing it has no effect.
        ruleSystemsFromAAA.clear();
        ruleSystemsFromAAB.clear();
    }
}
