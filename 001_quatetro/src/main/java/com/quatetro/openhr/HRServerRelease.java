/*
 * Server release values built on the version type, with named releases and an undefined marker
 * that prints specially.
 */
package com.quatetro.openhr;

import com.quatetro.openhr.internal.HRVersion;

/**
 * Used to manage HR server releases.
 * 
 */
public final class HRServerRelease extends HRVersion {
	private static final long serialVersionUID = 2261741617550026692L;

	/**
	 * Undefined release.
	 */
	public final static HRServerRelease UNDEFINED = new HRServerRelease();

	/**
	 * Release 5000.
	 */
	public final static HRServerRelease R5000 = new HRServerRelease("5.000");

	/**
	 * Release 7000.
	 */
	public final static HRServerRelease R7000 = new HRServerRelease("7.000");

	/**
	 * Release 4200.
	 */
	public final static HRServerRelease R4200 = new HRServerRelease("4.200");

	/**
	 * True only for instances built by the private no-argument constructor, which is used by
	 * UNDEFINED.
	 */
	boolean m_bUndefined;

	public HRServerRelease(String release) {
		super(release);

		m_bUndefined = false;
	}

	private HRServerRelease() {
		// The undefined release stores the version text "0".
		super("0");

		m_bUndefined = true;
	}

	public int compareTo(Object _release) {
		return super.compareTo(_release);
	}

	public boolean equals(Object _o) {
		if (this == _o) {
			return true;
		}

		// Only another HRServerRelease can be equal, so other version types are rejected before
		// the inherited comparison.
		if (_o instanceof HRServerRelease) {
			return super.equals(_o);
		} else {
			return false;
		}
	}

	public String toString() {
		// An undefined release prints as <Undefined> instead of its stored version text.
		return m_bUndefined ? "<Undefined>" : super.toString();
	}
}
