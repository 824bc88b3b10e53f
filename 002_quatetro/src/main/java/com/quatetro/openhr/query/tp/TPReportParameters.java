/*
 * Holds the inputs for running a report on a dossier: user, role, dossier id, a prompt DOM
 * document, a row id and a maximum dossier count. Only the maximum can change after construction.
 * Each deprecated getter and setter forwards to its current-named counterpart, so both names read
 * and write the same fields.
 */
package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;

import org.w3c.dom.Document;

public class TPReportParameters
{
	private IHRUser user;
	private IHRRole role;
	private String dossierId;
	private Document promptDocument;
	private String rowId;
	private int maxDossiers;
	
	public TPReportParameters(IHRUser user, IHRRole role, String dossierId, Document promptDocument, String rowId)
	{
		// With no explicit limit, the maximum starts at Integer.MAX_VALUE, the largest int, until
		// setMaxDossiers changes it.
		this(user, role, dossierId, promptDocument, rowId, Integer.MAX_VALUE);
	}
	
	public TPReportParameters(IHRUser user, IHRRole role, String dossierId, Document promptDocument, String rowId, int maxDossiers)
	{
		this.user = user;
		this.role = role;
		this.dossierId = dossierId;
		this.promptDocument = promptDocument;
		this.rowId = rowId;
		this.maxDossiers = maxDossiers;
	}
	
	public IHRUser getUser()
	{
		return user;
	}

	public IHRRole getRole()
	{
		return role;
	}
	
	@Deprecated
	public String getNudoss()
	{
		return getDossierId();
	}
	
	@Deprecated
	public Document getPromptsDocument()
	{
		return getPromptDocument();
	}
	
	@Deprecated
	public String getZO3PNULIGN()
	{
		return getRowId();
	}
	
	@Deprecated
	public int getNbMaxPopulation()
	{
		return getMaxDossiers();
	}
	
	@Deprecated
	public void setNbMaxPopulation(int value)
	{
		setMaxDossiers(value);
	}
	
	public int getMaxDossiers()
	{
		return maxDossiers;
	}
	
	public String getDossierId()
	{
		return dossierId;
	}
	
	public Document getPromptDocument()
	{
		return promptDocument;
	}
	
	public String getRowId()
	{
		return rowId;
	}

	public void setMaxDossiers(int maxDossiers)
	{
		this.maxDossiers = maxDossiers;
	}

	
}
