/*
 * Decodes the dispatcher reply of the GET_SERVICE_SECURITY service, whose payload is a single
 * numeric value mapped to an HRMessage.Nature. The result is kept for getNature and shown as one
 * indented line by getDescription.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

// ---------------------------------------------------------------------------
/**
 * Represente le resultat du service GET_SERVICE_SECURITY.
 *
 */
public class HRResultGetServiceSecurity extends AbstractDispatcherResult
{
	private static final long serialVersionUID = 1242336821872412128L;

	/**
	 * Set only by doRead, so it stays null until a reply has been read.
	 */
	private HRMessage.Nature nature;

	// ---------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatetro.openhr.msg.AbstractDispatcherResult#getDispatcherServiceName()
	 */
	@Override
	protected final String getDispatcherServiceName()
	{
		return "GET_SERVICE_SECURITY";
	}

	// ---------------------------------------------------------------------------

	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_DISPATCHER.getCode());
		// A one-character unsigned value translated through Nature.byValue.
		nature = HRMessage.Nature.byValue(getUInt(1));
	}

	// ---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		StringBuffer buffer = new StringBuffer(128);
		buffer.append(TString.addIndentLine(resume(), 0));
		// nature is dereferenced here, so doRead must have run first.
		buffer.append(TString.addIndentLine("Service nature = " + nature.getName(), 1));
		return buffer.toString();
	}

	// ---------------------------------------------------------------------------

	public HRMessage.Nature getNature()
	{
		return nature;
	}

	// ---------------------------------------------------------------------------
}
// ___oOo__________________________________________________END HRResultGetServiceSecurity
