package com.quatetro.openhr;

import java.util.Set;

/**
 * An alert is a role population that also carries a functional action and a set of localizations.
 */
public interface IHRAlert extends IHRRolePopulation {
	/**
	 * Get the functional code associated to this alert.
	 * 
	 * @return the functional code associated to this alert.
	 */
	public String getFunctionalAction();

	/**
	 * Return a set containing localizations of this alert. e.g. CAISSE.
	 * 
	 * @return available localizations (or empty set if there is no such localization).
	 */
	public Set<String> getLocalizations();
}
