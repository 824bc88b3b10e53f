/*
 * Keeps an INI-style file in memory as a list of trimmed lines and, after each change, writes the
 * whole list back to disk unless writing is delayed or the load failed. Three parallel vectors of
 * equal length hold each line's current text, a second text that can be written in its place, and
 * a flag that chooses which text, if any, reaches the file. Every insert and removal touches all
 * three at the same index. Lookups find a "[section]" header line, then scan for "key=" lines up
 * to the next line starting with '['.
 */
package com.quatetro.util;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class TINIFile {

	private final File file;
	/**
	 * Current text of each line; all getters read from here.
	 */
	private TStringVector stringVector = new TStringVector();
	/**
	 * Text written for lines flagged "1"; updates copy into it only while canWrite is true, so it
	 * can keep the old value of a line changed in read-only mode.
	 */
	private TStringVector initialStringVector = new TStringVector();
	/**
	 * Per-line write flag: "2" writes the stringVector text, "1" writes the initialStringVector
	 * text, and any other value leaves the line out of the file while it stays readable in memory.
	 */
	private TStringVector canWriteInFileVector = new TStringVector();
	/**
	 * When true, commitChanges only sets modified, and setDelayedWrite(false) performs the pending
	 * write.
	 */
	private boolean delayedWrite;
	private boolean modified;
	/**
	 * Chooses the flags that later setStringValue calls give to the lines they change or add.
	 */
	private boolean canWrite;
	/**
	 * Set by loadFile on a read error; commitChanges then never writes.
	 */
	private boolean loadFailed;
	
	/**
	 * Appends the platform line separator after every current line, including the last, so an
	 * empty list gives an empty buffer; the write flags are ignored here.
	 */
	public StringBuffer content(){
		String content[] = stringVector.getElementArray();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < content.length; i++)
			buf.append(content[i] + System.getProperty("line.separator"));
		return buf;
	}

	/**
	 * Loads at once; a missing file gives empty contents and no error, and the first write creates
	 * it.
	 */
	public TINIFile(String fileName) {
		file = new File(fileName);
		canWrite = true;
		loadFile();
	}

	/**
	 * Switching delayed writing off forces out any change held back while it was on.
	 */
	public void setDelayedWrite(boolean delayedWrite) {
		if (this.delayedWrite != delayedWrite) {
			this.delayedWrite = delayedWrite;
			if (!delayedWrite && modified) {
				commitChanges(true);
			}
		}
	}

	public void setCanWrite(boolean canWrite) {
		if (this.canWrite != canWrite) {
			this.canWrite = canWrite;
		}
	}

	/**
	 * Returns the text after "key=" in the first matching line of the section, "" for a bare
	 * "key=", and def when the section or key is absent. For "port=80" and key "port", pos is 5
	 * and the result is "80".
	 */
	public String getStringValue(String section, String key, String def) {
		int sectionIndex = getSectionIndex(section);
		if (sectionIndex >= 0) {
			int keyIndex = getKeyIndex(sectionIndex, key);
			if (keyIndex >= 0) {
				String line = stringVector.elementAt(keyIndex);
				int pos = key.length() + 1;
				if (line.length() > pos) {
					// takes the value after the '=' sign
					return line.substring(pos, line.length());
				} else {
					return "";
				}
			}
		}
		return def;
	}

	/**
	 * Collects the values of a repeated key in file order; bare "key=" lines are left out, so the
	 * array can be shorter than the number of matching lines.
	 */
	public String[] getStringValues(String section, String key) {
		int sectionIndex = getSectionIndex(section);
		if (sectionIndex < 0)
			return new String[0];
		int[] keyIndexes = getKeyIndexes(sectionIndex, key);
		if (keyIndexes == null)
			return new String[0];

		Vector v = new Vector();
		for (int i = 0; i < keyIndexes.length; i++) {
			String line = stringVector.elementAt(keyIndexes[i]);
			int pos = key.length() + 1;
			if (line.length() > pos) {
				// we take posistion after '=' sign
				String s = line.substring(pos, line.length());
				v.addElement(s);
			}
		}
		String[] res = new String[v.size()];
		for (int i = 0; i < v.size(); i++)
			res[i] = (String) v.elementAt(i);

		return res;
	}

	public boolean hasSection(String section) {
		if (getSectionIndex(section) == -1)
			return false;
		return true;
	}

	public String getStringValue(String section, String key) {
		return getStringValue(section, key, "");
	}

	/**
	 * An empty or absent value falls back to def.
	 */
	public char getCharValue(String section, String key, char def) {
		String s = getStringValue(section, key, "");
		return (s.length() > 0 ? s.charAt(0) : def);
	}

	/**
	 * An absent key yields def through its string form, but a present value that does not parse,
	 * such as "abc", yields 0 rather than def.
	 */
	public int getIntValue(String section, String key, int def) {
		String value = getStringValue(section, key, Integer.toString(def));
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	public long getLongValue(String section, String key, long def) {
		String value = getStringValue(section, key, Long.toString(def));
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	/**
	 * Only "true" in any case or "1" counts as true. An absent key passes def through
	 * TString.toString and tests that text the same way.
	 */
	public boolean getBooleanValue(String section, String key, boolean def) {
		String value = getStringValue(section, key, TString.toString(def));
		try {
			return (value.equalsIgnoreCase("true") || value.equals("1"));
		} catch (NumberFormatException e) {
		}
		return false;
	}

	public void setStringValue(String section, String key, String value) {
		int sectionIndex = getSectionIndex(section);
		String line = key + "=" + value;
		if (sectionIndex >= 0) {
			int keyIndex = getKeyIndex(sectionIndex, key);
			if (keyIndex >= 0) {
				// An identical line changes nothing and triggers no write.
				if (!stringVector.elementAt(keyIndex).equals(line)) {
					stringVector.setElementAt(line, keyIndex);
					// In read-only mode the initial text is kept, so flag "1" writes the old line
					// to the file while memory holds the new one.
					if (canWrite)
						initialStringVector.setElementAt(line, keyIndex);

					// 0 - do not touch
					// 1 - was readonly
					// 2 - was not readonly
					canWriteInFileVector.setElementAt((canWrite ? "2" : "1"),
							keyIndex);

					commitChanges(false);
				}
			} else {
				keyIndex = getNextSection(sectionIndex);
				while (keyIndex > 0
						&& TString.isEmpty(stringVector
								.elementAt(keyIndex - 1)))
					keyIndex--;

				stringVector.insertElementAt(line, keyIndex);
				initialStringVector.insertElementAt(line, keyIndex);
				// 0 - do not touch
				// 1 - was readonly
				// 2 - was not readonly
				canWriteInFileVector.insertElementAt((canWrite ? "2" : "0"),
						keyIndex);

				commitChanges(false);
			}
		} else {
			// An unknown section is appended at the end with its header and the first key.
			stringVector.addElement('[' + section + ']');
			stringVector.addElement(line);

			initialStringVector.addElement('[' + section + ']');
			initialStringVector.addElement(line);

			// 0 - do not touch
			// 1 - was readonly
			// 2 - was not readonly
			canWriteInFileVector.addElement(canWrite ? "2" : "0");
			canWriteInFileVector.addElement(canWrite ? "2" : "0");

			commitChanges(false);
		}
	}

	public void setIntValue(String section, String key, int value) {
		setStringValue(section, key, TString.toString(value));
	}

	public void setLongValue(String section, String key, long value) {
		setStringValue(section, key, TString.toString(value));
	}

	public void setBooleanValue(String section, String key, boolean value) {
		setStringValue(section, key, TString.toString(value));
	}

	/**
	 * Removes only the first matching line of the key.
	 */
	public void removeValue(String section, String key) {
		int sectionIndex = getSectionIndex(section);
		if (sectionIndex >= 0) {
			int keyIndex = getKeyIndex(sectionIndex, key);
			if (keyIndex >= 0) {
				stringVector.removeElementAt(keyIndex);
				initialStringVector.removeElementAt(keyIndex);
				canWriteInFileVector.removeElementAt(keyIndex);
				commitChanges(false);
			}
		}
	}

	/**
	 * Removes the header and every following line, blanks and comments included, up to the next
	 * '[' line or the end.
	 */
	public void removeSection(String section) {
		int sectionIndex = getSectionIndex(section);
		if (sectionIndex >= 0) {
			int nextSection = getNextSection(sectionIndex);
			stringVector.removeItems(sectionIndex, nextSection - sectionIndex);

			initialStringVector.removeItems(sectionIndex, nextSection
					- sectionIndex);

			canWriteInFileVector.removeItems(sectionIndex, nextSection
					- sectionIndex);

			commitChanges(false);
		}
	}

	/**
	 * With no lines nothing happens; otherwise the file is written empty.
	 */
	public void removeAll() {
		if (stringVector.size() > 0) {
			stringVector.removeAllElements();

			initialStringVector.removeAllElements();

			canWriteInFileVector.removeAllElements();

			commitChanges(false);
		}
	}

	/**
	 * Counts first, then fills an array of that size; returns null when there are no sections.
	 */
	public String[] getSections() {
		int nSections = getSections(null);
		if (nSections > 0) {
			String[] sections = new String[nSections];
			getSections(sections);
			return sections;
		} else {
			return null;
		}
	}

	/**
	 * Any line of two or more characters that starts with '[' and ends with ']' counts as a
	 * header.
	 */
	private int getSections(String[] sections) {
		int nSections = 0;
		for (int i = 0; i < stringVector.size(); i++) {
			String line = stringVector.elementAt(i);
			if (line.length() >= 2 && line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
				if (sections != null) {
					sections[nSections] = line.substring(1, line.length() - 1);
				}
				nSections++;
			}
		}
		return nSections;
	}

	/**
	 * Null when the section is missing; a section without keys gives an empty array.
	 */
	public String[] getSectionEntries(String section) {
		int sectionIndex = getSectionIndex(section);
		if (sectionIndex >= 0) {
			int nextSection = getNextSection(sectionIndex);
			int nEntries = getEntries(sectionIndex, nextSection, null);
			String[] entries = new String[nEntries];
			getEntries(sectionIndex, nextSection, entries);
			return entries;
		} else {
			return null;
		}
	}

	/**
	 * Skips blank lines and lines starting with ';', '#' or '=', and returns the text before the
	 * first '='. A repeated key appears once per line.
	 */
	private int getEntries(int sectionIndex, int nextSection, String[] entries) {
		int nEntries = 0;
		for (int i = sectionIndex + 1; i < nextSection; i++) {
			String line = stringVector.elementAt(i);
			if (line.length() > 0) {
				char fc = line.charAt(0);
				if (fc != ';' && fc != '#' && fc != '=') { // comments and
					// headers
					int cp = line.indexOf('=');
					if (cp >= 0) {
						if (entries != null) {
							entries[nEntries] = line.substring(0, cp);
						}
						nEntries++;
					}
				}
			}
		}
		return nEntries;
	}

	/**
	 * Matches the whole line "[section]" with case, and returns the first such line.
	 */
	private int getSectionIndex(String section) {
		for (int i = 0; i < stringVector.size(); i++) {
			String line = stringVector.elementAt(i);
			if (line.length() == section.length() + 2
					&& line.charAt(0) == '['
					&& line.charAt(section.length() + 1) == ']'
					&& line.startsWith(section, 1)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Any line starting with '[' ends the section, so the body is the range from sectionIndex+1 up
	 * to the result, or up to size() for the last section.
	 */
	private int getNextSection(int sectionIndex) {
		for (int i = sectionIndex + 1; i < stringVector.size(); i++) {
			String line = stringVector.elementAt(i);
			if (line.length() > 0 && line.charAt(0) == '[')
				return i;
		}
		return stringVector.size();
	}

	/**
	 * The key must be followed at once by '=', so "port =80" does not match key "port". The search
	 * stops at the next '[' line.
	 */
	private int getKeyIndex(int sectionIndex, String key) {
		for (int i = sectionIndex + 1; i < stringVector.size(); i++) {
			String line = stringVector.elementAt(i);
			if (line.length() > 0) {
				if (line.charAt(0) == '[')
					return -1;
				else if (line.length() >= key.length() + 1
						&& line.startsWith(key)
						&& line.charAt(key.length()) == '=') {
					return i;
				}
			}
		}
		return -1;
	}

	private int[] getKeyIndexes(int sectionIndex, String key) {
		Vector v = new Vector();
		for (int i = sectionIndex + 1; i < stringVector.size(); i++) {
			String line = stringVector.elementAt(i);
			if (line.length() > 0) {
				if (line.charAt(0) == '[') {
					break;
				} else if (line.length() >= key.length() + 1
						&& line.startsWith(key)
						&& line.charAt(key.length()) == '=') {
					v.addElement(new Integer(i));
				}
			}
		}
		int[] res = new int[v.size()];
		for (int i = 0; i < v.size(); i++)
			res[i] = ((Integer) v.elementAt(i)).intValue();
		return res;
	}

	/**
	 * force bypasses delayed writing but not loadFailed.
	 */
	private void commitChanges(boolean force) {
		if (force || !delayedWrite) {
			// A file that could not be read is never overwritten.
			if (loadFailed)
				return;
			try {

				FileOutputStream fs = new FileOutputStream(file);
				PrintWriter printwriter = new PrintWriter(fs);
				try {
					for (int i = 0; i < stringVector.size(); i++) {
						// A null flag writes the current text.
						if (canWriteInFileVector.elementAt(i) != null) {
							if (canWriteInFileVector.elementAt(i).equals("2")) {
								printwriter.println(stringVector
										.elementAt(i));
							} else if (canWriteInFileVector.elementAt(i)
									.equals("1")) {
								printwriter.println(initialStringVector
										.elementAt(i));
							}
						} else
							printwriter.println(stringVector
									.elementAt(i));
					}
				} finally {
					printwriter.flush();
					printwriter.close();
				}
			} catch (IOException e) {
				// A write error is logged with code "3013" and the file name; the in-memory lines
				// stay as changed.
				KERNLLogger.main
						.error("3013", e, new Object[] { file.toString() });
				return;
			}
		} else {
			modified = true;
		}
	}

	/**
	 * Clears all three vectors before reading, so loading starts from empty state.
	 */
	private void loadFile() {
		modified = false;
		loadFailed = false;
		stringVector.removeAllElements();
		initialStringVector.removeAllElements();
		canWriteInFileVector.removeAllElements();
		if (!file.exists())
			return;
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			try {

				String line = br.readLine();
				while (line != null) {
					// Lines are stored trimmed, so leading and trailing spaces never reach the key
					// or section matching.
					line = line.trim();
					stringVector.addElement(line);
					initialStringVector.addElement(line);
					canWriteInFileVector.addElement("2");
					line = br.readLine();
				}

			} finally {
				br.close();
				fr.close();
			}
		} catch (IOException e) {
			// A read error leaves the vectors empty, and the file is then not written.
			loadFailed = true;
			stringVector.removeAllElements();
			initialStringVector.removeAllElements();
			canWriteInFileVector.removeAllElements();
		}

	}

	public final String getFileDirectory() {
		return file.getParent();
	}

	public final String getFileName() {
		return file.getName();
	}

}
