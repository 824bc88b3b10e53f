/*
 * Read-only holder of the user, role, nudoss, prompts document and ZO3PNULIGN value given to
 * ITPQueryService.launchReport, which returns the job name used by later state, result, error and
 * delete calls.
 */
package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRUser;

import org.w3c.dom.Document;

public class TPReportParameters
{
	private IHRUser m_user;
	private IHRRole m_role;
	private String  m_sNudoss;
	private Document m_promptsDocument;
	private String m_sZO3PNULIGN;
	/**
	 * Each argument is stored by reference without checks, so null values reach the getters
	 * unchanged.
	 */
	public TPReportParameters( IHRUser _user, IHRRole _role, String _sNudoss, Document _promptsDocument, String _sZO3PNULIGN )
	{
		m_user = _user;
		m_role = _role;
		m_sNudoss = _sNudoss;
		m_promptsDocument = _promptsDocument;
		m_sZO3PNULIGN = _sZO3PNULIGN;
	}
	public IHRUser getUser()
	{
		return m_user;
	}
	public IHRRole getRole()
	{
		return m_role;
	}
	public String getNudoss()
	{
		return m_sNudoss;
	}
	public Document getPromptsDocument()
	{
		return m_promptsDocument;
	}
	public String getZO3PNULIGN()
	{
		return m_sZO3PNULIGN;
	}
}
