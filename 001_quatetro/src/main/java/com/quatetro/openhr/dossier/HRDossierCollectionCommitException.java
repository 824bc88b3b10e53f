/*
 * An HRException that also carries an ICommitResult; HRDossier.commit declares it, so a caller
 * that catches it can read that result through getCommitResult.
 */
package com.quatetro.openhr.dossier;

import com.quatetro.openhr.exception.HRException;

public class HRDossierCollectionCommitException extends HRException {

	private static final long serialVersionUID = -1505657698685514874L;
	private ICommitResult commitResult;
	
	public HRDossierCollectionCommitException(ICommitResult commitResult) {
		super();
		
		this.commitResult = commitResult;
	}

	public HRDossierCollectionCommitException(ICommitResult commitResult, String message) {
		super(message);
		
		this.commitResult = commitResult;
	}

	public HRDossierCollectionCommitException(ICommitResult commitResult, Throwable cause) {
		super(cause);
		
		this.commitResult = commitResult;
	}

	public HRDossierCollectionCommitException(ICommitResult commitResult, String message, Throwable cause) {
		super(message, cause);
		
		this.commitResult = commitResult;
	}

	/**
	 * Returns the result given at construction; every constructor stores it as passed, including
	 * null.
	 */
	public ICommitResult getCommitResult() {
		return commitResult;
	}


}
