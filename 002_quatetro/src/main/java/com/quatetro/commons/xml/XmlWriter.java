package com.quatetro.commons.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Writes indented XML elements straight to a <code>Writer</code>, one per line. Nothing is
 * buffered, so callers may write raw XML to the same writer between {@link #open(String)} and
 * {@link #close()}. The XML declaration is left to the caller.
 */
public class XmlWriter {

	/**
	 * Repeated once per indentation level, so each level adds two spaces.
	 */
	private static final String INDENT = "  ";

	private final Writer writer;

	/**
	 * Names of the open elements, innermost first.
	 */
	private final LinkedList<String> openElements = new LinkedList<String>();

	/**
	 * Indentation levels added to every line, for output nested later in another document.
	 */
	private int indentOffset = 0;

	/**
	 * True while nothing was written through this writer since the last start tag: the element holds
	 * only text written straight to the writer, which its end tag must follow without indentation.
	 */
	private boolean textOnly = false;

	public XmlWriter(Writer writer) {
		this.writer = writer;
	}

	public void setIndentOffset(int indentOffset) {
		this.indentOffset = indentOffset;
	}

	/**
	 * Starts a new output: no element is open.
	 */
	public void start() {
		// Only forgets the open elements: no end tag is written, and the indent offset is kept.
		openElements.clear();
	}

	/**
	 * Closes the elements still open and flushes the writer.
	 */
	public void stop() throws IOException {
		while (!openElements.isEmpty()) {
			close();
		}
		writer.flush();
	}

	/**
	 * Writes the start tag of an element that stays open until {@link #close()}.
	 */
	public void open(String name) throws IOException {
		newLine();
		writer.write('<' + name + '>');
		// Pushed after the line is indented, so the start tag sits at its parent's depth and its
		// children sit one level deeper.
		openElements.addFirst(name);
		// Any later call through this writer clears the flag in newLine, so only text written
		// straight to the writer keeps the end tag on the same line.
		textOnly = true;
	}

	/**
	 * Writes the end tag of the innermost open element.
	 */
	public void close() throws IOException {
		// Popped before indenting, so the end tag lines up with its start tag. With nothing open,
		// LinkedList throws NoSuchElementException.
		String name = openElements.removeFirst();
		if (!textOnly) {
			newLine();
		}
		textOnly = false;
		writer.write("</" + name + '>');
	}

	/**
	 * Writes an element holding the escaped text; a null or empty text gives an empty element.
	 */
	public void element(String name, String text) throws IOException {
		newLine();
		if (text == null || text.length() == 0) {
			writer.write('<' + name + "/>");
		} else {
			writer.write('<' + name + '>' + escape(text) + "</" + name + '>');
		}
	}

	/**
	 * Writes a comment; "--", which a comment can't hold, is split by a space.
	 */
	public void comment(String text) throws IOException {
		String body = text == null ? "" : escapeInvalidChars(text);
		// A single pass is not enough for runs of dashes: "---" becomes "- --", and the next pass
		// gives "- - -".
		while (body.indexOf("--") >= 0) {
			body = body.replace("--", "- -");
		}
		newLine();
		writer.write("<!-- " + body + " -->");
	}

	private void newLine() throws IOException {
		textOnly = false;
		writer.write('\n');
		// One level per open element plus the offset; for example, offset 1 with 2 open elements
		// gives 3 levels, or 6 spaces.
		for (int i = indentOffset + openElements.size(); i > 0; i--) {
			writer.write(INDENT);
		}
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				// Only element text goes through here, so quotes are left as they are.
				sb.append(isValidChar(c) ? c : '?');
			}
		}
		return sb.toString();
	}

	private static String escapeInvalidChars(String text) {
		StringBuilder sb = new StringBuilder(text);
		for (int i = 0; i < sb.length(); i++) {
			if (!isValidChar(sb.charAt(i))) {
				sb.setCharAt(i, '?');
			}
		}
		return sb.toString();
	}

	/**
	 * Control characters other than tab, line feed and carriage return can't stand in XML 1.0;
	 * they are written as '?'.
	 */
	private static boolean isValidChar(char c) {
		// Surrogate halves are at or above 0x20 and pass, so characters outside the BMP are kept
		// as pairs.
		return c >= 0x20 ? c != 0xFFFE && c != 0xFFFF : c == '\t' || c == '\n' || c == '\r';
	}
}
