package com.quatetro.openhr;

import com.quatetro.openhr.exception.HRException;

/**
 * An interface for HR "dossier selectors".<br>
 * An <i>HR dossier selector</i> is an HR Access -specific abstraction that should be viewed in a user population context.
 * While HR populations depend on a unique data structure, a selector can select and group populations for several data
 * structures via a unique HR criterion. The latter is not an HR criterion though, indeed HR Access does not take cares about
 * how selected populations are made. A criterion data section is used to supply conditions for selecting populations. A
 * dossier list is populated for each data structure with keys of selected dossiers. Then populations are built with those
 * lists.<br>
 * HR Access uses dossier selectors for selection purposes. Any repetitive data section can play selection criterion role for
 * an <i>Rx</i> data structure (x>1): the later must hold a link towards the chosen criterion data section. Selecting relies
 * on HR criterion for instance.<br>
 * 
 */
public interface IHRDossierSelector {
	/**
	 * <b>Builds</b> and <b>returns</b> the <i>HR dossier selector</i> SQL query. This operation includes all necessary steps
	 * to build the SQL query for an <i>HR dossier selector</i>. Note: every call to this method <b>rebuilds</b> the SQL from
	 * scratch.
	 * 
	 * @return the SQL statement related to this selector.
	 * @throws HRException if an HR related error occurs.
	 */
	public String getSQL() throws HRException;

	/**
	 * Set HRDatabase to use for DB access.
	 * 
	 * @param hrd HRDatabase to use for DB access.
	 */
	public void setHRDatabase(HRDatabase hrd);
}
