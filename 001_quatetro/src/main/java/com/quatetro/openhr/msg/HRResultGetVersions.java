/*
 * Decodes the GET_DESIGN_VERSION dispatcher reply: a 5-character current server version followed
 * by a 6-character minimum client version. doRead reads them in that order, and they are exposed
 * through two getters and a three-line description.
 */
package com.quatetro.openhr.msg;

import com.quatetro.util.TString;

import java.io.IOException;

// ---------------------------------------------------------------------------
/**
 * Represente le resultat du service GET_DESIGN_VERSION.
 *
 */
public class HRResultGetVersions extends AbstractDispatcherResult
{
	private static final long serialVersionUID = 8624372730850116906L;

	/**
	 * Empty strings instead of null before doRead, so getDescription also works on an unread
	 * result.
	 */
	private String serverVersion = "";
	private String clientVersion = "";

	// ---------------------------------------------------------------------------

	@Override
	protected void doRead(HRMessage message) throws IOException
	{
		checkCode(MessageDescription.R_DISPATCHER.getCode());
		// Server version comes before client version in the reply; swapping these reads would
		// misalign both.
		serverVersion = getString(5);
		clientVersion = getString(6);
	}

	// ---------------------------------------------------------------------------

	@Override
	public String getDescription()
	{
		// Builds three lines: the summary, the server version and the client version.
		String desc = TString.addIndentLine(resume(), 0);
		desc += TString.addIndentLine("Current server version = " + getCurrentServerVersion(), 1);
		desc += TString.addIndentLine("Minimum client version = " + getMinimumClientVersion(), 1);
		return desc;
	}

	// ---------------------------------------------------------------------------

	/**
	 * Version courante du serveur
	 */
	public String getCurrentServerVersion()
	{
		return serverVersion;
	}

	// ---------------------------------------------------------------------------

	/**
	 * Version minimum du client permettant d'assurer la compatiblilite
	 */
	public String getMinimumClientVersion()
	{
		return clientVersion;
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
		// Name reported to the dispatcher base class for this result.
		return "GET_DESIGN_VERSION";
	}

	// ---------------------------------------------------------------------------
}
// ___oOo__________________________________________________END
