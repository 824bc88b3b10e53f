package com.quatetro.lang;

import java.util.Locale;

/**
 * Languages of the HR server, each known by its one-character code (upper case, as the session
 * hands it on).
 */
public enum Language {

	HRA_LANG_FRENCH('F', "French", Locale.FRENCH),
	/**
	 * 'E' is UK English; US English has its own code 'U'.
	 */
	HRA_LANG_ENGLISH('E', "English", Locale.UK),
	HRA_LANG_US_ENGLISH('U', "US English", Locale.US),
	HRA_LANG_GERMAN('D', "German", Locale.GERMAN),
	HRA_LANG_SPANISH('S', "Spanish", new Locale("es")),
	HRA_LANG_ITALIAN('I', "Italian", Locale.ITALIAN),
	HRA_LANG_DUTCH('N', "Dutch", new Locale("nl")),
	HRA_LANG_PORTUGUESE('P', "Portuguese", new Locale("pt"));

	private final char code;

	private final String label;

	private final Locale locale;

	private Language(char code, String label, Locale locale) {
		this.code = code;
		this.label = label;
		this.locale = locale;
	}

	/**
	 * Returns the language of the one-character code (either case).
	 * @throws InvalidLanguageException when no language has that code
	 */
	public static Language fromChar(char code) throws InvalidLanguageException {
		// Lower case is accepted: 'f' gives French. The message below shows the code as it was
		// given.
		char upper = Character.toUpperCase(code);
		// Scans the values in declaration order, so codes must stay unique or the first one
		// declared wins.
		for (Language language : values()) {
			if (language.code == upper) {
				return language;
			}
		}
		throw new InvalidLanguageException("Unknown language code <" + code + ">");
	}

	public char getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public Locale getLocale() {
		return locale;
	}
}
