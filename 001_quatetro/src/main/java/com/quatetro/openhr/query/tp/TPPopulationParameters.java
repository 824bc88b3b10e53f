/*
 * Read-only holder of user, role, nudoss, prompts document and dossier type, passed to
 * ITPQueryService.generateSQL, which writes any problems to a separate error list rather than to
 * this object.
 */
package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;

import org.w3c.dom.Document;

public class TPPopulationParameters
{
	private IHRUser m_user;
	private IHRRole m_role;
	private String  m_sNudoss;
	private Document m_promptsDocument;
	private String m_sDossierType;

	/**
	 * Arguments are stored as given, with no null checks, so the prompts document is the caller's
	 * own instance.
	 */
	public TPPopulationParameters( IHRUser _user, IHRRole _role, String _sNudoss, Document _promptsDocument, String _sDossierType )
	{
		m_user = _user;
		m_role = _role;
		m_sNudoss = _sNudoss;
		m_promptsDocument = _promptsDocument;
		m_sDossierType = _sDossierType;
	}
	public IHRUser getUser()
	{
		return m_user;
	}
	public String getNudoss()
	{
		return m_sNudoss;
	}
	public Document getPromptsDocument()
	{
		return m_promptsDocument;
	}
	public String getDossierType()
	{
		return m_sDossierType;
	}
	public IHRRole getRole()
	{
		return m_role;
	}
}
