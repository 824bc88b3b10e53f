/*
 * Read-only holder of the language, query document, prompts document and dossier type that
 * ITPQueryService.generatePreviewSQL uses to build layout-preview SQL.
 */
package com.quatetro.openhr.query.tp;

import org.w3c.dom.Document;

public class TPPreviewPopulationParameters
{

	/**
	 * Unlike TPPopulationParameters, this carries a language character but no user, role or
	 * nudoss.
	 */
	private char m_language;
	private Document m_queryDocument;
	private Document m_promptsDocument;
	private String m_sDossierType;

	public TPPreviewPopulationParameters( char _language, Document _queryDocument, Document _promptsDocument, String _sDossierType )
	{
		m_language = _language;
		m_queryDocument = _queryDocument;
		m_promptsDocument = _promptsDocument;
		m_sDossierType = _sDossierType;
	}

	public char getLanguage()
	{
		return m_language;
	}

	public Document getQueryDocument()
	{
		return m_queryDocument;
	}

	public Document getPromptsDocument()
	{
		return m_promptsDocument;
	}

	public String getDossierType()
	{
		return m_sDossierType;
	}

}
