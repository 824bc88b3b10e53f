package com.quatetro.lang;

/**
 * Thrown for a language code that names no language.
 */
public class InvalidLanguageException extends Exception {

	/**
	 * Checked, so every caller of Language.fromChar must handle an unknown code.
	 */
	public InvalidLanguageException(String message) {
		super(message);
	}
}
