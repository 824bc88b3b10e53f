package com.quatetro.io;

/**
 * StringTooLongException
 */
public class StringTooLongException extends RuntimeException {

	/**
	 * Sérialisation version number
	 */
	private static final long serialVersionUID = 4729560170384237932L;

	private final String value;

	private final int realSize;

	private final int expectedSize;

	/**
	 * Default constructor
	 * @param _value String
	 * @param _realSize int
	 * @param _expectedSize int
	 */
	public StringTooLongException(String _value, int _realSize, int _expectedSize) {
		// The full value is embedded in the message, so a long string makes a long message.
		super("The given string is too long: <"+_value+"> ("+Integer.toString(_realSize)+" chars instead of "+Integer.toString(_expectedSize)+" chars max)");
		this.value = _value;
		// realSize is taken as given and is not recomputed from _value.
		this.expectedSize = _expectedSize;
		this.realSize = _realSize;
	}

	/**
	 *
	 * @return int
	 */
	public int getExpectedSize() {
		return this.expectedSize;
	}

	/**
	 *
	 * @return int
	 */
	public int getRealSize() {
		return this.realSize;
	}

	/**
	 *
	 * @return String
	 */
	public String getValue() {
		return this.value;
	}

}
