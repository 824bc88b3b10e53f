/*
 * Identifies a dossier by its nudoss plus a key; two ids are equal only when both parts match, and
 * the hash mixes both.
 */
package com.quatetro.openhr.dossier;

/**
 * This class is a point key identifying a dossier.
 */

public class HRDossierId {
  /* sequence number of the dossier */
  private int nudoss;

  /* key */
  private IHRKey dossierKey;

  public HRDossierId(int nudoss, IHRKey dossierKey) {
    this.nudoss = nudoss;
    this.dossierKey = dossierKey;
  }

  /**
   * Leaves nudoss at 0, the default the no-argument constructor also uses.
   */
  public HRDossierId(IHRKey dossierKey) {
    this(0, dossierKey);
  }

  public HRDossierId(int nudoss) {
    this(nudoss, new HRKey());
  }

  /**
   * Defaults to nudoss 0 and a fresh empty HRKey, the same values HRDossierParameter sets on its
   * id.
   */
  public HRDossierId() {
    this(0, new HRKey());
  }

  public IHRKey getDossierKey() {
    return dossierKey;
  }

  public int getNudoss() {
    return nudoss;
  }

  public void setDossierKey(IHRKey dossierKey) {
    this.dossierKey = dossierKey;
  }

  public void setNudoss(int nudoss) {
    this.nudoss = nudoss;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof HRDossierId))
      return false;
    HRDossierId did = (HRDossierId) obj;
    return ((nudoss == did.nudoss) && dossierKey.equals(did.dossierKey));
  }

  public String toString() {
    return new StringBuffer(128).append("HRDossierId[").append("nudoss=")
        .append(nudoss).append(", key=").append(dossierKey).append("]")
        .toString();
  }

  public int hashCode() {
    int result = 7;
    // Example: nudoss 5 gives 37*7+5 = 264, then 37*264 plus the key hash when a key is set.
    result = 37 * result + nudoss;
    if (dossierKey != null)
      result = 37 * result + dossierKey.hashCode();
    return result;
  }

}
