package com.quatetro.openhr;

/**
 * Base class for the OPEN HR Access dossier selectors.
 * 
 */
public abstract class HRBaseDossierSelector implements IHRDossierSelector {

	/**
	 * The database concerned by the dossier selection.
	 */
	protected HRDatabase hrDatabase;

	/**
	 * Constructs a selector for the given database.
	 */
	public HRBaseDossierSelector(HRDatabase hrDatabase) {
		// May be null here; it can be set later through setHRDatabase.
		this.hrDatabase = hrDatabase;
	}

	/**
	 * Sets the database.
	 */
	public void setHRDatabase(HRDatabase hrDatabase) {
		this.hrDatabase = hrDatabase;
	}

}
