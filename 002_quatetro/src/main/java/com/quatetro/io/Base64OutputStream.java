package com.quatetro.io;

import java.io.OutputStream;

/**
 * Encodes the bytes written into Base64 on one line, without line separators (commons-codec).
 */
public class Base64OutputStream extends org.apache.commons.codec.binary.Base64OutputStream
{
	public Base64OutputStream(OutputStream output)
	{
		// Arguments: true encodes, line length 0 gives no line breaks, and no separator is used.
		super(output, true, 0, null);
	}
}
