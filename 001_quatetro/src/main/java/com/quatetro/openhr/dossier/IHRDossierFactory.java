/*
 * Contract for getting or creating HRDossier objects tied to an AbstractDossierCollection; each
 * operation comes with and without a caller-supplied HRDossierId.
 */
package com.quatetro.openhr.dossier;

public abstract interface IHRDossierFactory
{
  public abstract HRDossier getHRDossierInstance(AbstractDossierCollection collection, HRDossierId dossierId);
  
  public abstract HRDossier getHRDossierInstance(AbstractDossierCollection collection);
  
  public abstract HRDossier createDossier(AbstractDossierCollection collection);
  
  public abstract HRDossier createDossier(AbstractDossierCollection collection, HRDossierId dossierId);
}
