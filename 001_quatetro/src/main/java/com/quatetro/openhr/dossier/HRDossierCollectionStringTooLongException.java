package com.quatetro.openhr.dossier;

/**
 * This exception is thrown when a a value set as a String is too long (i.e.
 * longer than the maximum predetermined value)
 */
public class HRDossierCollectionStringTooLongException extends
    HRDossierCollectionException {

  /**
   * Serialization id: it must stay stable to keep serialized instances readable.
   */
  private static final long serialVersionUID = -7402434942166275874L;

  /**
   * Default Constructor
   */
  public HRDossierCollectionStringTooLongException() {
  }

  /**
   * Constructor
   */
  public HRDossierCollectionStringTooLongException(String message) {
    super(message);
  }
}
