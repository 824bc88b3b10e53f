/*
 * Contract for a boolean check applied to a single HRDossier.
 */
package com.quatetro.openhr.dossier;

public abstract interface IHRDossierChecker
{
  public abstract boolean checkDossier(HRDossier dossier);
}
