/*
 * Extends DecimalFormat so that parse also rejects text whose sign or digit counts break rules
 * taken from the pattern and from the format settings. The constructor turns an optional leading
 * '+' into a positive-only rule and counts the pattern's integer placeholders. parse first lets
 * DecimalFormat convert the text, then checks the sign and digit lengths and throws ParseException
 * on a breach.
 */
package com.quatetro.util;

import java.text.DecimalFormat;
import java.text.ParseException;

public class TNumberFormat extends DecimalFormat {
    private static final long serialVersionUID = 3853917608391885073L;
    
	boolean onlyPositive = false;
	int maxIntLength;
	
	public TNumberFormat() {
		super();
	}

	public TNumberFormat(String pattern) {
		super();
		// "+#0" sets onlyPositive and applies "#0"; a leading '+' is left in the pattern when it
		// has a ';' negative part.
		if (pattern != null && (pattern.length() > 0) && (pattern.charAt(0) == '+') && (pattern.indexOf(';') < 0)) {
			onlyPositive = true;
			pattern = pattern.substring(1);
		}
		applyPattern(pattern);
		boolean isInteger = false;
		boolean follow = true;
		int intLength = 0;

		// Counts '#' and '0' from the first one onward, skipping commas, and stops at any other
		// character. "#,##0.00" gives 4.
		for (int i = 0; (i < pattern.length()) && (follow);) {
			char digit = pattern.charAt(i++);
			if ((digit == '#') || (digit == '0')) {
				if (!isInteger)
					isInteger = true;
				intLength++;
			} else {
				if (digit != ',') {
					if (isInteger) {
						follow = false;
					}
				}
			}
		}
		maxIntLength = intLength;
	}

	public Number parse(String text) throws ParseException {
		Number internal = super.parse(text);

		if (internal == null)
			return null;
		// Any negative result, such as -0.5, is rejected.
		if (onlyPositive && internal.floatValue() < 0)
			throw new ParseException("this number must be positive", 0);

		boolean isInteger = false;
		boolean isFraction = false;
		boolean follow = true;
		int intLength = 0;
		int fracLength = 0;
		// Counts the digits before the first non-digit as integer digits, skipping grouping
		// separators when the format groups, and the digits in the next run as fraction digits,
		// e.g. "1,234.5" gives 4 and 1.
		char groupingSeparator = getDecimalFormatSymbols().getGroupingSeparator();
		for (int i = 0; (i < text.length()) && (follow);) {
			char digit = text.charAt(i++);
			if (isInteger && isGroupingUsed() && digit == groupingSeparator) {
				continue;
			}
			if (Character.isDigit(digit)) {
				if (!isInteger && !isFraction) {
					isInteger = true;
				}

				if (isFraction) {
					fracLength++;
				} else if (isInteger) {
					intLength++;
				}

			} else {
				if (isInteger) {
					isInteger = false;
					isFraction = true;
				} else if (isFraction) {
					follow = false;
				}
			}
		}

		// With "#,##0.00", "12345" fails because 5 exceeds 4, and "1234.5" fails because one
		// fraction digit is below the minimum of 2.
		if (intLength > maxIntLength || intLength < getMinimumIntegerDigits() || fracLength > getMaximumFractionDigits()
				|| fracLength < getMinimumFractionDigits())
			throw new ParseException("invalid length", 0);
		return internal;
	}

}
