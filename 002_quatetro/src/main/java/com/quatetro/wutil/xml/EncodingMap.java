package com.quatetro.wutil.xml;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Maps Java encoding names (as given by <code>OutputStreamWriter.getEncoding()</code>, e.g.
 * <code>UTF8</code>, <code>Cp1252</code>) to the IANA names written in XML declarations.
 */
public final class EncodingMap {

	/**
	 * No constructor is needed
	 */
	private EncodingMap() {
		// empty
	}

	/**
	 * Returns the IANA name of the Java encoding, e.g. <code>UTF8</code> gives
	 * <code>UTF-8</code>, or null when the encoding is unknown.
	 */
	public static String getJava2IANAMapping(String javaEncoding) {
		// Charset.forName rejects null with IllegalArgumentException, so null is answered here
		// first.
		if (javaEncoding == null) {
			return null;
		}
		try {
			// Aliases resolve to the canonical name, e.g. UTF8 gives UTF-8 and Cp1252 gives
			// windows-1252.
			return Charset.forName(javaEncoding).name();
		} catch (IllegalCharsetNameException e) {
			// Malformed names and unsupported names are both reported as unknown.
			return null;
		} catch (UnsupportedCharsetException e) {
			return null;
		}
	}
}
