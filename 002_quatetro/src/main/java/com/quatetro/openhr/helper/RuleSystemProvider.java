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
 * A rule system provider.<br/>
 * This class provides some utility methods for getting rule systems.<br/>
 * This class isn't thread safe.<br/>
 * 
 */
public final class RuleSystemProvider {

	private static final Log logger = OPHRCLogger.main;

	private IHRConversation conversation;

	private IHRRole role;

	private RuleSystemDataStructureResolver ruleSystemDataStructureResolver;

	/**
	 * The map of rule systems loaded from the AAA directory.<br/>
	 * Key = ruleSystem<br/>
	 * Value = RuleSystem
	 */
	private Map<String, RuleSystem> ruleSystemsFromAAA = Collections.emptyMap();

	/**
	 * The map of rule systems loaded from the AAB directory.<br/>
	 * Key = ruleSystem<br/>
	 * Value = RuleSystem
	 */
	private Map<String, RuleSystem> ruleSystemsFromAAB = Collections.emptyMap();

	/**
	 * The rule system data structure whose rule systems are held in ruleSystemsFromAAA.
	 */
	private String ruleSystemDataStructureFromAAA;

	/**
	 * The rule system data structure whose rule systems are held in ruleSystemsFromAAB.
	 */
	private String ruleSystemDataStructureFromAAB;

	public RuleSystemProvider(IHRConversation conversation, IHRRole role) {
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(role != null, "The given role is null");
		init(conversation, role);
	}

	/**
	 * Initializes this provider on the given conversation and role.
	 * 
	 * @param conversation
	 *            The current conversation
	 * @param role
	 *            The current role
	 */
	private void init(IHRConversation conversation, IHRRole role) {
		Validate.isTrue(conversation != null, "The given conversation is null");
		Validate.isTrue(role != null, "The given role is null");
		this.conversation = conversation;
		this.role = role;
		this.ruleSystemDataStructureResolver = new RuleSystemDataStructureResolver(conversation.getUser().getSession());
	}

	public RuleSystemProvider(IHRSession session) {
		Validate.isTrue(session != null, "The given session is null");
		IHRSessionUser sessionUser = session.getSessionUser();
		init(sessionUser.getMainConversation(), sessionUser.getRole());
	}

	public RuleSystemProvider(IHRSession session, IHRUser user) {
		Validate.isTrue(session != null, "The given session is null");
		Validate.isTrue(user != null, "The given user is null");
		IHRSessionUser sessionUser = session.getSessionUser(user);
		init(sessionUser.getMainConversation(), sessionUser.getRole());
	}

	/**
	 * Gets a rule system from the given dataStructure and ruleSystem name.
	 * 
	 * @param dataStructure
	 *            The source data structure of the given rule system name. Must not be blank
	 * @param ruleSystem
	 *            The name of the rule system
	 * @return The rule system for the given dataStructure and ruleSystem, <code>null</code> if the given rule system
	 *         doesn't exist for the given data structure
	 */
	public RuleSystem getRuleSystem(String dataStructure, String ruleSystem) {
		// A ruleSystem of exactly three spaces is accepted even though it is blank; every other
		// blank or null name is rejected.
		Validate.isTrue("   ".equals(ruleSystem) || !StringUtils.isBlank(ruleSystem), "The given rule system <"
				+ ruleSystem + "> isn't valid");
		Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given data structure <" + dataStructure
				+ "> is blank");
		// Looking up a name that was never loaded returns null rather than throwing, so callers
		// must test the result.
		Map<String, RuleSystem> ruleSystems = getRuleSystems(dataStructure);
		return ruleSystems.get(ruleSystem);
	}

	/**
	 * Gets a map of rule systems for the given source data structure.
	 * 
	 * @param dataStructure
	 *            The source data structure. Must not be blank
	 * @return The map of rule systems for the given source data structure
	 * 
	 * <br/><br/>
	 *         Implementation note: Note that this method is not thread safe.
	 */
	public Map<String, RuleSystem> getRuleSystems(String dataStructure) {
		Validate.isTrue(!StringUtils.isBlank(dataStructure), "The given source data structure <" + dataStructure
				+ "> is blank");

		final String ruleSystemDataStructure = ruleSystemDataStructureResolver.getRuleSystemDataStructure(dataStructure);

		// When the resolver yields no rule system data structure, an empty map is returned and
		// nothing is loaded or cached.
		if (StringUtils.isBlank(ruleSystemDataStructure)) {
			return Collections.emptyMap();
		}

		Map<String, RuleSystem> ruleSystems = null;
		// When the resolved structure equals the given one, rules come from the AAA directory; any
		// other resolved structure reads from AAB.
		if (ruleSystemDataStructure.equals(dataStructure)) {
			// Rule system directly from AAA
			// Check if we've already loaded rule systems
			if (ruleSystemsFromAAA.isEmpty() || !ruleSystemDataStructure.equals(ruleSystemDataStructureFromAAA)) {
				// Only one map is kept per directory; it is reloaded whenever a different rule
				// system data structure is requested.
				ruleSystemsFromAAA = Collections.synchronizedMap(loadRuleSystems(ruleSystemDataStructure, "AAA"));
				ruleSystemDataStructureFromAAA = ruleSystemDataStructure;
			}
			ruleSystems = ruleSystemsFromAAA;
		} else {
			// Rule system from AAB
			// Check if we've already loaded rule systems
			if (ruleSystemsFromAAB.isEmpty() || !ruleSystemDataStructure.equals(ruleSystemDataStructureFromAAB)) {
				ruleSystemsFromAAB = Collections.synchronizedMap(loadRuleSystems(ruleSystemDataStructure, "AAB"));
				ruleSystemDataStructureFromAAB = ruleSystemDataStructure;
			}
			ruleSystems = ruleSystemsFromAAB;
		}


		/*
		 * Protects the inner map from being modified, but this doesn't prevent a direct
		 * modification of the RuleSystem objects.
		 */
		return Collections.unmodifiableMap(ruleSystems);
	}

	/**
	 * Loads rule systems for rule system data structure to load rule systems from.
	 * 
	 * @param ruleSystemDataStructure
	 *            The 2 first characters of the tables holding the rule systems and their labels
	 * @param directory
	 *            The directory to load rule system from
	 * @return The map of rule systems of the given rule system data structure.<br/>
	 *         Key = ruleSystem<br/>
	 *         Value = RuleSystem
	 */
	private synchronized Map<String, RuleSystem> loadRuleSystems(String ruleSystemDataStructure, String directory) {
		// The value is concatenated into the table names, giving tables such as XX00 and XX01 for
		// a structure XX, so it must be exactly two characters.
		Validate.isTrue(StringUtils.length(ruleSystemDataStructure) == 2, //
				"ruleSystemDataStructure's length must equal 2");
		if (logger.isDebugEnabled()) {
			logger.debug("Loading rule systems from directory <" + ruleSystemDataStructure + directory + "> ...");
		}
		HRExtractionSource extractionSource = new HRExtractionSource(conversation, role);
		SQLBuffer sqlBuffer = new SQLBuffer("SELECT A.CDCODE, A.CDRG01, A.CDRG02, A.CDRG03, A.CDRG04, A.CDRG05, "
				+ "A.CDRG06, A.CDRG07, A.CDRG08, A.CDRG09, A.CDRG10, A.TEREGX, B.CDLANG, B.LIBABR, B.LIBLON FROM "
				+ ruleSystemDataStructure + "00 A," + ruleSystemDataStructure
				+ "01 B WHERE A.NUDOSS=B.NUDOSS AND A.CDSTCO=? ORDER BY 1",
				conversation.getUser().getSession().getDatabase());
		// The directory is bound as a quoted parameter rather than concatenated, unlike the table
		// prefix above.
		sqlBuffer.setString(1, directory);
		extractionSource.setSQLExtraction(sqlBuffer.toString());
		extractionSource.setActive(true);
		try {
			TDataNode node = extractionSource.getDataNode();
			// One rule system can span several rows, one per label language, so the final map may
			// be smaller than this record count.
			Map<String, RuleSystem> result = new HashMap<String, RuleSystem>(node.getRecordCount());

			// Loading rule systems
			if (node.first()) {
				// Rows arrive ordered by CDCODE; repeated codes reuse the first row's models and
				// only add labels.
				do {
					// Get rule system information
					String curRuleSystem = node.getStringByName("CDCODE");
					String curModel1 = node.getStringByName("CDRG01");
					String curModel2 = node.getStringByName("CDRG02");
					String curModel3 = node.getStringByName("CDRG03");
					String curModel4 = node.getStringByName("CDRG04");
					String curModel5 = node.getStringByName("CDRG05");
					String curModel6 = node.getStringByName("CDRG06");
					String curModel7 = node.getStringByName("CDRG07");
					String curModel8 = node.getStringByName("CDRG08");
					String curModel9 = node.getStringByName("CDRG09");
					String curModel10 = node.getStringByName("CDRG10");

					// Get the rule system in the map
					RuleSystem ruleSystem = result.get(curRuleSystem);

					// Create the rule system if needed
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

					// Get labels information
					char language = node.getStringByName("CDLANG").charAt(0);
					String shortLabel = node.getStringByName("LIBABR");
					String longLabel = node.getStringByName("LIBLON");

					// Add labels
					ruleSystem.addLabels(language, shortLabel, longLabel);

				} while (node.next());
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Successfully loaded " + Integer.toString(result.size()) + " rule system(s) from directory <"
						+ ruleSystemDataStructure + directory + ">");
			}

			return result;
		} finally {
			// Deactivating in finally releases the extraction even when reading rows throws.
			if (extractionSource.isActive()) {
				extractionSource.setActive(false);
			}
		}
	}

	public IHRSession getSession() {
		return conversation.getUser().getSession();
	}

	public IHRUser getUser() {
		return conversation.getUser();
	}

	public IHRConversation getConversation() {
		return conversation;
	}

	public IHRRole getRole() {
		return role;
	}

	/**
	 * Clear all rule systems.
	 */
	public synchronized void clear() {
		// Clearing empties the caches in place, so maps returned earlier as unmodifiable views
		// also become empty, and the next getRuleSystems call reloads.
		ruleSystemDataStructureResolver.clear();
		ruleSystemsFromAAA.clear();
		ruleSystemsFromAAB.clear();
	}
}
