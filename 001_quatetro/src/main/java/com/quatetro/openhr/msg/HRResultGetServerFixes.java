/*
 * Decodes the dispatcher reply of the GET_SERVER_FIXES service into a map of fixes keyed by name,
 * each flagged as present or not installed. doRead checks the dispatcher reply code and reads a
 * fix count. For each fix it reads an 8-character name and a boolean and stores a Fix under that
 * name. getDescription lists the fixes through Fix.toString, getFixes exposes the map and getFix
 * looks up a single entry.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// ---------------------------------------------------------------------------
/**
 * Represente le resultat du service GET_SERVER_FIXES.
 *
 */
public class HRResultGetServerFixes extends AbstractDispatcherResult
{
	private static final long serialVersionUID = -8471549176978609506L;

	/**
	 * Immutable name/flag pair, serializable so it can travel with the enclosing result.
	 */
	public static class Fix implements Serializable
	{
		private static final long serialVersionUID = 1745548284447212368L;

		private final String name;
		private final boolean present;

		public Fix(String name, boolean present)
		{
			// A null name fails at this line.
			this.name = name.trim();
			this.present = present;
		}

		@Override
		public String toString()
		{
			// For a fix named X1 that is absent this yields "fix name = 'X1' (not installed)".
			return "fix name = '" + name + "' (" + (present ? "present" : "not installed") + ")";
		}

		public String getName()
		{
			return name;
		}

		public boolean isPresent()
		{
			return present;
		}
	}

	// ---------------------------------------------------------------------------

	private Map<String, Fix> fixes = new HashMap<String, Fix>(10);

	// ---------------------------------------------------------------------------

	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_DISPATCHER.getCode());

		// The count gives the number of name/boolean pairs that follow in the reply.
		int fixCount = getUInt(3);
		for (int i = 0; i < fixCount; i++)
		{
			String name = getString(8);
			boolean present = getBoolean();

			// Names are read as 8 characters and trimmed, as Fix keeps them; a duplicate name
			// replaces the earlier entry.
			fixes.put(name, new Fix(name, present));
		}
	}

	// ---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		StringBuffer buffer = new StringBuffer(128);
		buffer.append(TString.addIndentLine(resume(), 0));

		buffer.append(TString.addIndentLine("Fix count = " + TString.toString((fixes == null) ? 0 : fixes.size()), 1));

		if (fixes != null)
		{
			// Lines follow the map's iteration order, not the order in which fixes were read.
			Iterator<Fix> it = fixes.values().iterator();
			while (it.hasNext())
			{
				Fix fix = it.next();
				buffer.append(TString.addIndentLine(fix.toString(), 2));
			}
		}

		return buffer.toString();
	}

	// ---------------------------------------------------------------------------

	public Map<String, Fix> getFixes()
	{
		// Returns the live map, so changes made by a caller show up in this result.
		return fixes;
	}

	// ---------------------------------------------------------------------------

	public Fix getFix(String name)
	{
		// Returns null when no fix was stored under the given key.
		return fixes.get(name);
	}

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.AbstractDispatcherResult#getDispatcherServiceName()
	 */
	@Override
	protected String getDispatcherServiceName()
	{
		// Service name reported to the dispatcher base class.
		return "GET_SERVER_FIXES";
	}

	// ---------------------------------------------------------------------------
}
// ___oOo__________________________________________________END
// HRResultGetServerFixes
