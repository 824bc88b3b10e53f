/*
 * Represents a major.minor protocol version that checks its parts when built, compares and orders
 * by value, and decides whether it can work with a dispatcher's version. isSupported scans an
 * array of known versions through isCompatible, which needs the majors to match and this minor to
 * be no higher than the dispatcher's.
 */
package com.quatetro.openhr;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

public final class HRProtocolVersion implements Serializable, Comparable<HRProtocolVersion>
{
  private static final long serialVersionUID = 1L;

  private final int major;
  private final int minor;

  public HRProtocolVersion(int pMajor, int pMinor)
  {
    // Major must be at least 1 and minor at least 0. A violation throws IllegalArgumentException
    // from Validate, so every instance holds valid parts.
    Validate.isTrue(pMajor > 0, "major must be greater than 0");
    Validate.isTrue(pMinor >= 0, "minor must be greater than or equal to 0");

    major = pMajor;
    minor = pMinor;
  }

  public int getMajor()
  {
    return major;
  }

  public int getMinor()
  {
    return minor;
  }

  public String toString()
  {
    return major + "." + minor;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (!(obj instanceof HRProtocolVersion))
    {
      return false;
    }
    HRProtocolVersion other = (HRProtocolVersion)obj;
    return major == other.major && minor == other.minor;
  }

  public int hashCode()
  {
    int hash = 7;
    // For version 1.0 the hash is 41 * (41 * 7 + 1) + 0 = 11808. Both fields feed in, so equal
    // versions get equal hashes.
    hash = 41 * hash + major;
    hash = 41 * hash + minor;
    return hash;
  }

  /**
   * Orders by major, then by minor: 2.0 sorts after 1.9 because the majors differ, and 1.2 sorts
   * after 1.1. A null argument throws NullPointerException.
   */
  public int compareTo(HRProtocolVersion pOther)
  {
    if (major == pOther.major)
    {
      return Integer.valueOf(minor).compareTo(Integer.valueOf(pOther.minor));
    }
    else
    {
      return Integer.valueOf(major).compareTo(Integer.valueOf(pOther.major));
    }
  }

  /**
   * For this version 7.1, a dispatcher at 7.3 is compatible. A dispatcher at 7.0 is not, because
   * this minor is higher, and one at 8.1 is not, because the major differs.
   */
  public boolean isCompatible(HRProtocolVersion dispatcherVersion)
  {
    Validate.notNull(dispatcherVersion, "dispatcherVersion must not be null");

    if (major != dispatcherVersion.major)
    {
      return false;
    }

    return minor <= dispatcherVersion.minor;
  }

  /**
   * Returns true at the first known version that is compatible with the dispatcher. An empty array
   * gives false, and a null element throws NullPointerException when it is reached.
   */
  public static boolean isSupported(HRProtocolVersion dispatcherVersion, HRProtocolVersion knownVersions[])
  {
    Validate.notNull(dispatcherVersion, "dispatcherVersion must not be null");
    Validate.notNull(knownVersions, "knownVersions must not be null");

    for (HRProtocolVersion knownVersion : knownVersions)
    {
      if (knownVersion.isCompatible(dispatcherVersion))
      {
        return true;
      }
    }

    return false;
  }
}
