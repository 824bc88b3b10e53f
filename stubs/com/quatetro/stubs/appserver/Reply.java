/*
 * Stand-in application server (stubs/), not project code: the reply it writes.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.io.HRWriterHelper;

import java.io.StringWriter;

/**
 * A reply of the stand-in server, written with the client's own fixed-width helpers into memory;
 * the server sends it in blocks once it is complete.
 */
final class Reply extends HRWriterHelper {

	private final StringWriter text;

	Reply() {
		this(new StringWriter());
	}

	private Reply(StringWriter text) {
		super(text);
		this.text = text;
	}

	int length() {
		return text.getBuffer().length();
	}

	@Override
	public String toString() {
		return text.toString();
	}

	/** Cuts a value to the width of its field; null stays null (written as blanks). */
	static String fit(String value, int width) {
		return value == null || value.length() <= width ? value : value.substring(0, width);
	}
}
