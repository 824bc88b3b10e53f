package com.quatetro.openhr.helper;

import java.util.Map;

/**
 * <code>IRuleEntryProvider</code> represents a provider of OPEN HR rule entry.
 *
 */
public interface IRuleEntryProvider {
	/**
	 * Rule entries for a structure and dossier type, keyed by a String.
	 */
	Map<String, RuleEntry> getRuleEntries(String dataStructure, String dossierType);

	Map<String, RuleEntry> getRuleEntries(String dataStructure, String dossierType, String parameter);

	/**
	 * A single entry matching all three keys.
	 */
	RuleEntry getRuleEntry(String dataStructure, String dossierType, String parameter);
}
