/*
 * Builds HRDMSDossier objects for a dossier collection, optionally with an id. The
 * getHRDossierInstance methods only delegate to createDossier.
 */
package com.quatetro.openhr.dms;

import com.quatetro.openhr.dossier.AbstractDossierCollection;
import com.quatetro.openhr.dossier.HRDossier;
import com.quatetro.openhr.dossier.HRDossierId;
import com.quatetro.openhr.dossier.IHRDossierFactory;

public class HRDMSDossierFactory implements IHRDossierFactory {

	@Override
	public HRDossier createDossier(AbstractDossierCollection dossierCollection) {
		// The collection must be an HRDMSDossierCollection; any other kind makes this cast throw
		// ClassCastException.
		return new HRDMSDossier((HRDMSDossierCollection) dossierCollection);
	}

	@Override
	public HRDossier createDossier(AbstractDossierCollection dossierCollection, HRDossierId id) {
		HRDossier dossier = createDossier(dossierCollection);
		// The id is set after construction, on the dossier built by the one-argument overload.
		dossier.setDossierId(id);
		return dossier;
	}

	@Override
	public HRDossier getHRDossierInstance(AbstractDossierCollection dossierCollection) {
		return createDossier(dossierCollection);
	}

	@Override
	public HRDossier getHRDossierInstance(AbstractDossierCollection dossierCollection, HRDossierId id) {
		return createDossier(dossierCollection, id);
	}

}
