package com.quatetro.io;

import java.io.InputStream;

/**
 * Decodes Base64 read from the underlying stream (commons-codec).
 */
public class Base64InputStream extends org.apache.commons.codec.binary.Base64InputStream
{
	public Base64InputStream(InputStream input)
	{
		// The commons-codec single-argument constructor decodes.
		super(input);
	}
}
