package com.quatetro.util;

import org.apache.commons.lang.StringUtils;

/**
 * Text buffer for the description texts: plain appends, %1..%n formatting (TString.format) and
 * symbolic lists of flags, such as "CREATED, MODIFIED".
 */
public class TStringBuffer {

	/** Separator of the symbolic entries when none is given. */
	private static final String DEFAULT_SEPARATOR = ", ";

	private final StringBuffer buffer = new StringBuffer();

	public TStringBuffer() {
	}

	public TStringBuffer append(Object o) {
		buffer.append(o);
		return this;
	}

	public TStringBuffer append(String s) {
		buffer.append(s);
		return this;
	}

	public TStringBuffer append(char c) {
		buffer.append(c);
		return this;
	}

	public TStringBuffer append(int i) {
		buffer.append(i);
		return this;
	}

	/** Empties the buffer. */
	public void clear() {
		// Keeps the allocated capacity for reuse.
		buffer.setLength(0);
	}

	/** Appends the pattern with %1..%n replaced by the arguments. */
	public TStringBuffer formatBuffer(String pattern, Object... args) {
		buffer.append(TString.format(pattern, args));
		return this;
	}

	/** Appends the name when one of the mask bits is set in the flags, after ", " if needed. */
	public TStringBuffer addSymbolic(int flags, int mask, String name) {
		return addSymbolic(flags, mask, name, DEFAULT_SEPARATOR);
	}

	/** Appends the name when one of the mask bits is set in the flags, after the separator if needed. */
	public TStringBuffer addSymbolic(int flags, int mask, String name, String separator) {
		// Any one bit of the mask is enough: flags 0x04 with mask 0x06 adds the name.
		if ((flags & mask) != 0) {
			// Any earlier content counts, not only symbolic entries, so text appended before the
			// first flag is also followed by a separator.
			if (buffer.length() > 0) {
				buffer.append(separator);
			}
			buffer.append(name);
		}
		return this;
	}

	/**
	 * Appends the text, which carries its own leading separator (", Read-only"), when the
	 * condition holds; the separator is left out for the first entry.
	 */
	public TStringBuffer addSymbolic(boolean condition, String text) {
		if (condition) {
			// stripStart treats ", " as a set of characters, so every leading comma and space is
			// removed: ", Read-only" becomes "Read-only".
			buffer.append(buffer.length() > 0 ? text : StringUtils.stripStart(text, DEFAULT_SEPARATOR));
		}
		return this;
	}

	public String toString() {
		return buffer.toString();
	}
}
