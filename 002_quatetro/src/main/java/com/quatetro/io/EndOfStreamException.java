/*
 * Subclass of IOException for an end of stream, so any handler that catches IOException also
 * catches it.
 */
package com.quatetro.io;

import java.io.IOException;

public class EndOfStreamException extends IOException
{
	private static final long serialVersionUID = 8013715016123972747L;

	public EndOfStreamException() {};
	public EndOfStreamException(String sParam) { super (sParam); };
}
