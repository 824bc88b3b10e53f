/*
 * HRException raised by dossier operations, such as HRDataSect failing to create or delete an
 * occurrence; each constructor only forwards its message and cause to the superclass.
 */
package com.quatetro.openhr.dossier;

import com.quatetro.openhr.exception.HRException;

public class HRDossierCollectionException extends HRException {

	private static final long serialVersionUID = -8332215060680054820L;

	public HRDossierCollectionException() {
		super();

	}

	public HRDossierCollectionException(String message) {
		super(message);

	}

	public HRDossierCollectionException(Throwable cause) {
		super(cause);

	}

	public HRDossierCollectionException(String message, Throwable cause) {
		super(message, cause);

	}
}
