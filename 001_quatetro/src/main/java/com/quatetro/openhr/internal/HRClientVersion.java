package com.quatetro.openhr.internal;

/**
 * This class handles the client versions as comparable objects
 */
public final class HRClientVersion extends HRVersion {

    private static final long serialVersionUID = -1433609040389904236L;

    /**
     * Constructor
     *
     * @param _sVersion version number (format x.xx.xxx)
     */
    public HRClientVersion(String _sVersion) {
        super(_sVersion);
    }

    /**
     * Comparison of this object and another one
     *
     * @param _version object to compare with this current object
     * @return &lt;0 if this version is prior to the version in parameter
     * <br>0 if this version is similar to the version in parameter
     * <br>&gt;0 if this version is posterior to the version in parameter
     */
    public int compareTo(Object _version) {
        // Delegates unchanged; an object that is not an HRVersion throws ClassCastException.
        return super.compareTo(_version);
    }

    /**
     * Indicates wether some other object is equal to this version.
     *
     * @param _o the reference object with which to compare.
     *
     * @return true if this object is the same as the obj argument.
     */
    public boolean equals(Object _o) {
        if (this == _o) {
            return true;
        }
        // A client version only equals another client version, even when the numbers match.
        if (_o instanceof HRClientVersion) {
            return super.equals(_o);
        } else {
            return false;
        }
    }

}
