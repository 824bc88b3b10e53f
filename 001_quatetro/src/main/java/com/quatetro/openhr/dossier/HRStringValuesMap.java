package com.quatetro.openhr.dossier;

/**
 * This class represents an HRValuesMap where the values carried are String
 * objects.
 */
public class HRStringValuesMap extends HRValuesMap {

  /**
   * Serialization id: it must stay stable to keep serialized instances readable.
   */
  private static final long serialVersionUID = -2696107606635590627L;

  /**
   * Constructor : build a string HR value map
   */
  public HRStringValuesMap() {
    // 1 selects the String value class
    super((short) 1);
  }
}
