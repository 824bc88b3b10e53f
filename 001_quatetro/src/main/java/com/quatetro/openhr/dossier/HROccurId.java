/*
 * Identifies an occurrence by its nulign and a key; equality and hashing use both, while HROccur
 * itself compares only nulign.
 */
package com.quatetro.openhr.dossier;

import org.apache.commons.lang.Validate;

/**
 * This class is a point key identifying an occurrence.
 */

public class HROccurId {
  /* number of the occurrence */
  private int nulign = 0;

  /* key of the occurrence, an empty key by default */
  private IHRKey key = new HRKey();

  /**
   * Rejects a null key with IllegalArgumentException; the nulign-only and no-argument constructors
   * keep the empty default key.
   */
  public HROccurId(int nulign, IHRKey key) {
    Validate.isTrue((key != null), "The given key is null");
    this.nulign = nulign;
    this.key = key;
  }

  public HROccurId(IHRKey key) {
    Validate.isTrue((key != null), "The given key is null");
    this.key = key;
  }

  /**
   * nulign may be negative; HROccur.isReal treats an occurrence with a negative nulign as a pseudo
   * occurrence.
   */
  public HROccurId(int nulign) {
    this.nulign = nulign;
  }

  public HROccurId() {
  }

  public IHRKey getOccurKey() {
    return key;
  }

  public int getNulign() {
    return nulign;
  }

  public void setOccurKey(IHRKey key) {
    this.key = key;
  }

  public void setNulign(int nulign) {
    this.nulign = nulign;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof HROccurId))
      return false;
    HROccurId oid = (HROccurId) obj;
    return ((nulign == oid.nulign) && key.equals(oid.key));
  }

  public String toString() {
    return new StringBuffer(128).append("HROccurId[").append("nulign=").append(
        nulign).append(", key=").append(key).append("]").toString();
  }

  public int hashCode() {
    int result = 11;
    // Example: nulign 3 gives 37*11+3 = 410, then 37*410 plus the key hash.
    result = 37 * result + nulign;
    if (key != null)
      result = 37 * result + key.hashCode();
    return result;
  }
}
