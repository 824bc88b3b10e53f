package com.quatetro.openhr.internal;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class is the base of all version handling classes
 * It implements a method to compare versions
 */
public abstract class HRVersion implements Serializable {

    private static final long serialVersionUID = 1L;

            /**
             * Parsed numeric parts, for example "7.17.040" gives {7, 17, 40}.
             */
            private int[] m_numbers;       // version number as array of int
    private String   m_sText;          // version text

    /**
     * Constructor
     *
     * @param _sVersion version number (format x.xx.xxx)
     */
    public HRVersion(String _sVersion) {

        m_sText = _sVersion;
        int     iPoint = 0;
        String  s = _sVersion;
        Vector  lstVersions = new Vector();
        // Each part must parse as an integer; an empty part such as in "7..1" throws
        // NumberFormatException.
        while ((iPoint = s.indexOf('.')) != -1) {
            lstVersions.addElement(new Integer(s.substring(0, iPoint)));
            s = s.substring(iPoint + 1);
        }
        lstVersions.addElement(new Integer(s));
        m_numbers = new int[lstVersions.size()];
        for (int i = 0; i < lstVersions.size(); i++) {
            m_numbers[i] = ( (Integer) lstVersions.elementAt(i)).intValue();
        }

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

        HRVersion vrs = (HRVersion) _version;

        // The shorter version is padded with zeros, so "7.17" equals "7.17.0".
        int     iSize = Math.max(m_numbers.length, vrs.m_numbers.length);
        int[]   v1 = new int[iSize];
        int[]   v2 = new int[iSize];
        for (int i = 0; i < iSize; i++) {
            if (m_numbers.length > i) {
                v1[i] = m_numbers[i];
            } else {
                v1[i] = 0;
            }
            if (vrs.m_numbers.length > i) {
                v2[i] = vrs.m_numbers[i];
            } else {
                v2[i] = 0;
            }
        }

        for (int i = 0; i < iSize; i++) {
            // The sign of the first differing part decides; "7.2" against "7.17" returns 2 - 17 =
            // -15.
            int iDif = v1[i] - v2[i];
            if (iDif != 0) {
                return iDif;
            }
        }

        return 0;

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
        // Any two HRVersion subclasses with equal numbers are equal here, and hashCode ignores
        // trailing zero parts to match.
        if (_o instanceof HRVersion) {
            return (compareTo(_o) == 0);
        } else {
            return false;
        }

    }

    public int hashCode() {
        int iLen = m_numbers.length;
        while (iLen > 0 && m_numbers[iLen - 1] == 0) {
            iLen--;
        }
        int iHash = 1;
        for (int i = 0; i < iLen; i++) {
            iHash = 31 * iHash + m_numbers[i];
        }
        return iHash;
    }

    public String toString() {
        return m_sText;
    }

}
