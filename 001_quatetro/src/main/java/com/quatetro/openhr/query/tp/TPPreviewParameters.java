/*
 * Describes a preview job for ITPQueryService.launchPreview, and each of the three constructors
 * fixes its type. The TYPE_LAYOUT form takes a data document and a layout. The TYPE_XMLDATA form
 * takes query and prompts documents, a language and a maximum dossier count. The TYPE_ALL form
 * takes both sets except the data document. Fields a constructor does not set keep Java defaults
 * (null, 0 or the zero char), so what a getter returns depends on getType.
 */
package com.quatetro.openhr.query.tp;

import org.w3c.dom.Document;

public class TPPreviewParameters
{
	
	/**
	 * Values for m_iType; each constructor sets exactly one of them.
	 */
	public static final int TYPE_ALL = 1;
	public static final int TYPE_XMLDATA = 2;
	public static final int TYPE_LAYOUT = 3;
	
	/**
	 * Values for m_iLayoutType; the layout number a caller passes in is stored without checking it
	 * against this list.
	 */
	public static final int LAYOUT_PDF = 1;
	public static final int LAYOUT_HTML = 2;
	public static final int LAYOUT_ORG_XML = 3;

	public static final int LAYOUT_ORG_HTML = 4;

	public static final int LAYOUT_ORG_PDF = 5;
	
	public static final int LAYOUT_CSV = 6;
	public static final int LAYOUT_REC = 7;
	public static final int LAYOUT_SLK = 8;


	private int m_iType;
	private Document m_queryDocument;
	private Document m_promptsDocument;
	private String   m_sUserId;
	private String   m_sRoleTemplate;
	private String   m_sRoleParameter;
	/**
	 * Set only by the TYPE_ALL constructor; getPgp returns null for the other two types.
	 */
	private String   m_sPgp;
	private char     m_cLanguage;
	private int      m_iMaxDossierCount;
	private Document m_dataDocument;
	private int      m_iLayoutType;
	private String   m_sPackedLayout;
	private String   m_sObjectType;
	private String   m_sObjectCode;
	
	/**
	 * TYPE_LAYOUT form: language, query and prompts documents and maximum dossier count stay unset
	 * (zero char, null, 0).
	 */
	public TPPreviewParameters( String _sObjectType, String _sObjectCode, Document _dataDocument, int _iLayoutType, String _sUserId, String _sRoleTemplate, String _sRoleParameter, String _sPgp, String _sPackedLayout )
	{
		m_sObjectType = _sObjectType;
		m_sObjectCode = _sObjectCode;
		m_sUserId = _sUserId;
		m_sRoleTemplate = _sRoleTemplate;
		m_sRoleParameter = _sRoleParameter;
		m_iType = TYPE_LAYOUT;
		m_dataDocument = _dataDocument;
		m_iLayoutType = _iLayoutType;
		m_sPackedLayout = _sPackedLayout;
	}

	/**
	 * TYPE_XMLDATA form: no data document, layout type or packed layout, so getLayoutType returns
	 * 0, which matches none of the LAYOUT_ constants.
	 */
	public TPPreviewParameters( String _sObjectType, String _sObjectCode, Document _queryDocument, Document _promptsDocument, String _sUserId, String _sRoleTemplate, String _sRoleParameter, String _sPgp, char _cLanguage, int _iMaxDossierCount )
	{
		m_sObjectType = _sObjectType;
		m_sObjectCode = _sObjectCode;
		m_iType = TYPE_XMLDATA;
		m_queryDocument = _queryDocument;
		m_promptsDocument = _promptsDocument;
		m_sUserId = _sUserId;
		m_sRoleTemplate = _sRoleTemplate;
		m_sRoleParameter = _sRoleParameter;
		m_cLanguage = _cLanguage;
		m_iMaxDossierCount = _iMaxDossierCount;
	}
	
	/**
	 * TYPE_ALL form: every field except the data document is set.
	 */
	public TPPreviewParameters( String _sObjectType, String _sObjectCode, Document _queryDocument, Document _promptsDocument, String _sUserId, String _sRoleTemplate, String _sRoleParameter, String _sPgp, char _cLanguage, int _iMaxDossierCount, int _iLayoutType, String _sPackedLayout )
	{
		m_sObjectType = _sObjectType;
		m_sObjectCode = _sObjectCode;
		m_iType = TYPE_ALL;
		m_queryDocument = _queryDocument;
		m_promptsDocument = _promptsDocument;
		m_sUserId = _sUserId;
		m_sRoleTemplate = _sRoleTemplate;
		m_sRoleParameter = _sRoleParameter;
		m_cLanguage = _cLanguage;
		m_iMaxDossierCount = _iMaxDossierCount;
		m_iLayoutType = _iLayoutType;
		m_sPackedLayout = _sPackedLayout;
		m_sPgp = _sPgp;

	}

	/**
	 * Returns 1, 2 or 3, fixed by the constructor used; check it before reading fields that only
	 * some constructors fill.
	 */
	public int getType() {
		return m_iType;
	}

	public Document getQueryDocument() {
		return m_queryDocument;
	}

	public Document getPromptsDocument() {
		return m_promptsDocument;
	}

	public Document getDataDocument() {
		return m_dataDocument;
	}

	public String getUserId() {
		return m_sUserId;
	}

	public String getRoleTemplate() {
		return m_sRoleTemplate;
	}

	public String getPgp() {
		return m_sPgp;
	}

	public String getRoleParameter() {
		return m_sRoleParameter;
	}

	public char getUserLanguage() {
		return m_cLanguage;
	}

	public int getMaxDossierCount() {
		return m_iMaxDossierCount;
	}

	public int getLayoutType() {
		return m_iLayoutType;
	}

	public String getPackedLayout() {
		return m_sPackedLayout;
	}

	public String getObjectCode() {
		return m_sObjectCode;
	}

	public String getObjectType() {
		return m_sObjectType;
	}


}
