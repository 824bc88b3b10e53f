/*
 * Reports commit results separately for dossiers and parameters, plus an error flag.
 */
package com.quatetro.openhr.dossier;

public interface ICommitResult
{
  public abstract HRDossierCollection.CommitResult getDossierCommitResult();
  
  public abstract HRDossierCollection.CommitResult getParameterCommitResult();
  
  public abstract boolean hasError();
}
