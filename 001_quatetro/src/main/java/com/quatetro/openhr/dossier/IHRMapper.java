/*
 * Two-way mapping contract: copies external object data into HRDossier or HROccur, and back into
 * external objects.
 */
package com.quatetro.openhr.dossier;

public interface IHRMapper {
	public HRDossier updateHRDossier(Object dossierObj, HRDossier hrDossier);
	public HROccur updateHROccur(Object occurObj, HROccur updOccur);
	public Object updateDossierObject(Object dossierObj, HRDossier dossier);
	public Object updateOccurObject(Object occObj, HROccur occur);
}
