package com.quatetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.quatetro.lang.InvalidLanguageException;
import com.quatetro.lang.Language;

/**
 * TString formatting and the fixed-width helpers of the protocol; Language codes.
 */
public class TStringTest {

	@Test
	public void formatReplacesPositionalPlaceholders() {
		assertEquals("Invalid column index 5 (nbCol=7)", TString.format("Invalid column index %1 (nbCol=%2)", 5, 7));
		assertEquals("b-a-null", TString.format("%2-%1-%3", "a", "b", null));
		assertEquals("x %2", TString.format("%1 %2", "x"));
	}

	@Test
	public void fixedWidthFields() {
		assertEquals("0042", TString.toFixedString(42, 4));
		assertEquals("000000FF", TString.toFixedString(255, 8, 16));
		assertEquals("  ab", TString.rtrim("  ab  "));
		assertEquals("ab", TString.rtrim("ab \t".toCharArray()));
		assertTrue(TString.isSpace("          "));
		assertTrue(TString.isSpace("   ".toCharArray()));
		assertFalse(TString.isSpace(" 2024-01-01"));
	}

	@Test
	public void languageFromChar() throws InvalidLanguageException {
		assertEquals("en", Language.fromChar('U').getLocale().getLanguage());
		assertEquals(Language.HRA_LANG_US_ENGLISH.getCode(), Language.fromChar('u').getCode());
		try {
			Language.fromChar('?');
			fail("unknown code accepted");
		} catch (InvalidLanguageException expected) {
		}
	}
}
