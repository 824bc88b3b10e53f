/*
 * Checks conditions at run time: while the static switch is on, a false condition prints a line to
 * standard output and throws TAssertException; both fail methods assert false.
 */
package com.quatetro.util;

public class TAssert
{
	/**
	 * True at load and never changed in the code shown.
	 */
	private static boolean assertEnabled = true;
	
	public static final void hrAssert(boolean condition, String description) throws TAssertException
	{
		if (assertEnabled && !condition)
		{
			System.out.println("assert failed: "+description);
			throw new TAssertException(description);
		}
	}

	public static final void hrAssert(boolean condition) throws TAssertException
	{
		if (assertEnabled && !condition)
		{
			System.out.println("assert failed");
			throw new TAssertException();
		}
	}
	
	public static final void fail(String description) throws TAssertException
	{
		hrAssert(false, description);
	}

	public static final void fail() throws TAssertException
	{
		hrAssert(false, "fail executed");
	}
}
