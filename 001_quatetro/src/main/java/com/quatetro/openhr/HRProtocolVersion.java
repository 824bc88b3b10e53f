package com.quatetro.openhr;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

public final class HRProtocolVersion implements Serializable, Comparable<HRProtocolVersion> {

    private static final long serialVersionUID = 1L;

    private final int major;

    private final int minor;


    /**
     * Major must be 1 or more and minor 0 or more; Validate throws IllegalArgumentException
     * otherwise.
     */
    public HRProtocolVersion(int major, int minor) {
        Validate.isTrue(major > 0, "major must be greater than 0");
        Validate.isTrue(minor >= 0, "minor must be greater than or equal to 0");
        this.major = major;
        this.minor = minor;
    }


    public int getMajor() {
        return major;
    }


    public int getMinor() {
        return minor;
    }


    @Override
    public String toString() {
        return major + "." + minor;
    }


    //--------------------------------------------------------------------------
    // This version only uses the major and minor fields.
    //--------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof HRProtocolVersion)) {
            return false;
        }
        final HRProtocolVersion other = (HRProtocolVersion) obj;
        return (major == other.major) && (minor == other.minor);
    }


    //--------------------------------------------------------------------------
    // This version only uses the major and minor fields.
    //--------------------------------------------------------------------------

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + major;
        hash = 41 * hash + minor;
        return hash;
    }


    //--------------------------------------------------------------------------
    // This version only uses the major and minor fields.
    //--------------------------------------------------------------------------

    public int compareTo(HRProtocolVersion other) {
        // Major decides first and minor breaks ties. Integer comparison avoids the overflow that
        // subtraction could cause.
        if (this.major == other.major) {
            return Integer.valueOf(minor).compareTo(other.minor);
        } else {
            return Integer.valueOf(major).compareTo(other.major);
        }

    }


    //--------------------------------------------------------------------------
    /**
     * Whether that version is compatible with the dispatcher version. The
     * compatibility notion is that this version must be susceptible to
     * establish a communication with the dispatcher, it has nothing to do with
     * any program compatibility.
     * <p/>
     * <p/>
     * * The major version must be the same.
     * </p>
     * * The minor version must less than or equal to that of the dispatcher
     * version.
     * </p>
     *
     * @param dispatcherVersion The dispatcher version. Not null.
     */
    //--------------------------------------------------------------------------

    public boolean isCompatible(HRProtocolVersion dispatcherVersion) {
        Validate.notNull(dispatcherVersion, "dispatcherVersion must not be null");
        // Only the major number must match, while the minor may be older than the dispatcher's.
        // For example, 2.1 works with dispatcher 2.3, but not with 3.0 or 2.0.
        if (major != dispatcherVersion.major) {
            return false;
        }
        return minor <= dispatcherVersion.minor;
    }


    //--------------------------------------------------------------------------
    /**
     * Whether a particular dispatcher protocol version has a known compatible
     * version in a list of known versions. This is just a convenient shortcut
     * for the following statement:
     * <blockquote> <code>
     *  for (HRProtocolVersion knownVersion : knownVersions) {<br/>
     *      if (knownVersion.isCompatible(dispatcherVersion)) {<br/>
     *          return true;<br/>
     *      }<br/>
     *  }<br/>
     *  return false;<br/>
     * </code> </blockquote>
     *
     * @param dispatcherVersion The dispatcher version. Not null.
     * @param knownVersions     A list of known versions. Not null. May be empty
     *                          in which case the method returns false.
     */

    //--------------------------------------------------------------------------

    public static boolean isSupported(HRProtocolVersion dispatcherVersion,
                                      HRProtocolVersion[] knownVersions) {
        Validate.notNull(dispatcherVersion, "dispatcherVersion must not be null");
        Validate.notNull(knownVersions, "knownVersions must not be null");
        // Stops at the first compatible known version. An empty array returns false, and a null
        // element in the array throws NullPointerException.
        for (final HRProtocolVersion knownVersion : knownVersions) {
            if (knownVersion.isCompatible(dispatcherVersion)) {
                return true;
            }
        }
        return false;
    }

}
