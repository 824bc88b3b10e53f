package com.quatetro.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * Static string helpers: positional formatting (%1..%n), the indented lines of the description
 * texts, null-safe conversions and the fixed-width helpers of the protocol.
 */
public final class TString {

	/** Line end of the description texts. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** One level of indentation. */
	private static final String INDENT = "  ";

	/** Width of the separator and title lines. */
	private static final int LINE_WIDTH = 80;

	// Private constructor prevents instantiation.
	private TString() {}

	/**
	 * Replaces %1..%n in the pattern by the arguments (first argument for %1). A placeholder
	 * without a matching argument, and any other %, stay as written; a null argument shows as
	 * "null".
	 */
	public static String format(String pattern, Object... args) {
		// A null pattern gives null rather than an exception.
		if (pattern == null) {
			return null;
		}
		// Null args count as none, so every placeholder stays as written.
		int count = args == null ? 0 : args.length;
		// The capacity is only a first guess of 16 characters per argument; the buffer grows as
		// needed.
		StringBuffer buffer = new StringBuffer(pattern.length() + 16 * count);
		int length = pattern.length();
		int i = 0;
		while (i < length) {
			char c = pattern.charAt(i);
			int end = i + 1;
			// Collect the whole run of digits after a %; end stops at the first non-digit.
			while (c == '%' && end < length && Character.isDigit(pattern.charAt(end))) {
				end++;
			}
			// The longest run of digits that names an argument wins, so %12 is argument 12 when
			// there are 12 arguments and argument 1 followed by "2" otherwise.
			int index = -1;
			while (end > i + 1) {
				index = Integer.parseInt(pattern.substring(i + 1, end));
				if (index >= 1 && index <= count) {
					break;
				}
				index = -1;
				end--;
			}
			// When nothing matched (%0, %%, a % at the end), only the % is copied; the digits that
			// follow are copied one by one in the next rounds.
			if (index > 0) {
				// i jumps past the digits used, so in "%1x" copying goes on at the x.
				buffer.append(String.valueOf(args[index - 1]));
				i = end;
			} else {
				buffer.append(c);
				i++;
			}
		}
		return buffer.toString();
	}

	// ----------------- Description texts

	/**
	 * Returns the text indented by the level, ending with a line end (not doubled when the text
	 * already ends with one).
	 */
	public static String addIndentLine(String text, int level) {
		// Only the platform line end counts: where it is "\r\n", a text ending with "\n" alone
		// gets another line end.
		String line = indentString(text, level);
		return line.endsWith(LINE_SEPARATOR) ? line : line + LINE_SEPARATOR;
	}

	/** Returns the text followed by a line end. */
	public static String addLine(String text) {
		return addIndentLine(text, 0);
	}

	/** Returns the text indented by the level, without a line end. */
	public static String indentString(String text, int level) {
		// Level 2 gives four spaces; level 0 or less gives none; a null text shows as "null".
		return StringUtils.repeat(INDENT, level) + text;
	}

	/** Appends the indentation and the text to the buffer and returns the same buffer. */
	public static StringBuffer appendIndent(StringBuffer buffer, String text, int level) {
		return buffer.append(indentString(text, level));
	}

	/** Appends a line end to the buffer. */
	public static void appendLine(StringBuffer buffer) {
		buffer.append(LINE_SEPARATOR);
	}

	/** Returns a separator line made of the given character(s), with its line end. */
	public static String addSeparator(String ch) {
		// Repeating 80 times and cutting to 80 keeps the line at exactly 80 characters even for a
		// longer pattern: "-=" gives 40 pairs.
		return StringUtils.left(StringUtils.repeat(ch, LINE_WIDTH), LINE_WIDTH) + LINE_SEPARATOR;
	}

	/** Returns the title framed by the given character, as one line with its line end. */
	public static String addTitle(String title, String ch) {
		// Frame and padding fill 80 characters: with "*" the title is padded to 76, plus "* " and
		// " *". A longer title is not cut, so the line grows.
		return ch + " " + StringUtils.rightPad(title, LINE_WIDTH - 2 * (ch.length() + 1)) + " " + ch
				+ LINE_SEPARATOR;
	}

	/** Returns "name (label)", or the name alone when there is no label. */
	public static String nameAndLabel(String name, String label) {
		// A null or empty label gives the name alone.
		return isEmpty(label) ? name : name + " (" + label + ")";
	}

	/** Returns a readable duration, for example "1h 02m 03s 004ms". */
	public static String formatDuration(long millis) {
		// Leading units are dropped: 61000 ms gives "1m 01s 000ms", 5000 ms "5s 000ms". Hours are
		// not folded into days, so 25 hours shows as "25h ...".
		return DurationFormatUtils.formatDuration(millis, millis >= 3600000L ? "H'h 'mm'm 'ss's 'SSS'ms'"
				: millis >= 60000L ? "m'm 'ss's 'SSS'ms'" : "s's 'SSS'ms'");
	}

	// ----------------- Conversions

	public static String toString(int value) {
		return Integer.toString(value);
	}

	public static String toString(long value) {
		return Long.toString(value);
	}

	public static String toString(short value) {
		return Short.toString(value);
	}

	public static String toString(byte value) {
		return Byte.toString(value);
	}

	/** The character itself, not its code. */
	public static String toString(char value) {
		return String.valueOf(value);
	}

	public static String toString(boolean value) {
		return String.valueOf(value);
	}

	/** Null-safe: a null object gives "null". */
	public static String toString(Object value) {
		return String.valueOf(value);
	}

	/** Returns the elements as "[a, b, c]"; a null array gives "null". */
	public static String toString(Object[] values) {
		return values == null ? "null" : toString(values, values.length);
	}

	/** Returns the first count elements as "[a, b, c]"; a null array gives "null". */
	public static String toString(Object[] values, int count) {
		if (values == null) {
			return "null";
		}
		StringBuffer buffer = new StringBuffer("[");
		// A count beyond the array length is capped; zero or a negative count gives "[]".
		for (int i = 0; i < count && i < values.length; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			buffer.append(String.valueOf(values[i]));
		}
		return buffer.append(']').toString();
	}

	/** Returns the elements as "[1, 2, 3]"; a null array gives "null". */
	public static String toString(int[] values) {
		if (values == null) {
			return "null";
		}
		StringBuffer buffer = new StringBuffer("[");
		for (int i = 0; i < values.length; i++) {
			buffer.append(i > 0 ? ", " : "").append(values[i]);
		}
		return buffer.append(']').toString();
	}

	/** Returns the elements as "[a, b, c]"; a null collection gives "null". */
	public static String toString(Collection<?> values) {
		if (values == null) {
			return "null";
		}
		StringBuffer buffer = new StringBuffer("[");
		for (Iterator<?> it = values.iterator(); it.hasNext();) {
			// Elements in iteration order; the comma is added only when another element follows.
			buffer.append(String.valueOf(it.next())).append(it.hasNext() ? ", " : "");
		}
		return buffer.append(']').toString();
	}

	// ----------------- Small helpers

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	/** True when the field holds only blanks (or nothing). */
	public static boolean isSpace(String s) {
		return StringUtils.isBlank(s);
	}

	/** True when the field holds only blanks (or nothing). */
	public static boolean isSpace(char[] chars) {
		// A null array counts as blank.
		return chars == null || isSpace(new String(chars));
	}

	/** Removes the trailing blanks only. */
	public static String rtrim(String s) {
		// A null string stays null; leading blanks are kept.
		return StringUtils.stripEnd(s, null);
	}

	/** Removes the trailing blanks only. */
	public static String rtrim(char[] chars) {
		return chars == null ? null : rtrim(new String(chars));
	}

	/** Removes the leading and trailing blanks. */
	public static String trim(char[] chars) {
		// String.trim removes every character up to the space code, control characters included,
		// unlike rtrim, which removes whitespace.
		return chars == null ? null : new String(chars).trim();
	}

	/** Null-safe equality. */
	public static boolean equals(String s1, String s2) {
		return StringUtils.equals(s1, s2);
	}

	public static String repeat(String s, int count) {
		// A zero or negative count gives an empty string; a null string gives null.
		return StringUtils.repeat(s, count);
	}

	/** Replaces every occurrence. */
	public static String replace(String text, String search, String replacement) {
		// A null text gives null; a null or empty search, or a null replacement, leaves the text
		// unchanged.
		return StringUtils.replace(text, search, replacement);
	}

	/** CRC32 of the characters of the string (UTF-8 bytes). */
	public static long getCRC32(String s) {
		CRC32 crc = new CRC32();
		// The string must not be null; fixing UTF-8 keeps the checksum the same on every platform.
		crc.update(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return crc.getValue();
	}

	/** The value in decimal, zero-padded to the width. */
	public static String toFixedString(int value, int width) {
		return toFixedString(value, width, 10);
	}

	/**
	 * The value in the radix (upper-case digits), zero-padded to the width; a value that needs
	 * more digits is not cut.
	 */
	public static String toFixedString(int value, int width, int radix) {
		// Example: 255 with width 4 and radix 16 gives "00FF"; 65536 with the same width and radix
		// gives "10000".
		return StringUtils.leftPad(Integer.toString(value, radix).toUpperCase(), width, '0');
	}
}
