/*
 * Carries the inputs for a preview in one of three shapes, and the constructor used decides which:
 * layout only (TYPE_LAYOUT), query data only (TYPE_XMLDATA), or query plus layout (TYPE_ALL).
 * getType reports the shape. Fields that a shape does not set stay null, 0 or the zero char, so
 * callers should read only the fields that belong to that shape. There are no setters, so every
 * value is fixed once the object is built.
 */
package com.quatetro.openhr.query.tp;

import org.w3c.dom.Document;

public class TPPreviewParameters 
{
	/**
	 * These are the values getType can return, and each constructor assigns exactly one of them.
	 */
	public static final int TYPE_ALL = 1;
	public static final int TYPE_XMLDATA = 2;	
	public static final int TYPE_LAYOUT = 3;	
	/**
	 * These are output-format codes for the layout type argument. Nothing in this class checks
	 * that a passed value is one of them.
	 */
	public static final int LAYOUT_PDF = 1;
	public static final int LAYOUT_HTML = 2;
	public static final int LAYOUT_ORG_XML = 3;
	public static final int LAYOUT_ORG_HTML = 4;	
	public static final int LAYOUT_ORG_PDF = 5;		
	public static final int LAYOUT_CSV = 6;
	public static final int LAYOUT_REC = 7;
	public static final int LAYOUT_SLK = 8;
	public static final int LAYOUT_PDF2 = 9;	
	
	private int m_iType;
	private Document m_queryDocument;
	private Document m_promptsDocument;
	private String m_sUserId;
	private String m_sRoleTemplate;
	private String m_sRoleParameter;
	private String m_sPgp;
	private char m_cLanguage;
	private int m_iMaxDossierCount;
	private Document m_dataDocument;
	private int m_iLayoutType;
	private String m_sPackedLayout;
	private String m_sObjectType;
	private String m_sObjectCode;	
	
    /**
     * Creation des parametres de l'apercu du layout
     */
	public TPPreviewParameters(	String _sObjectType,
								String _sObjectCode,
								Document  _dataDocument,
								int _iLayoutType,
								String _sUserId,
								String _sRoleTemplate,
								String _sRoleParameter,
								String _sPgp,
								String _sPackedLayout
							)
	{
		// A layout-only preview takes a ready data document instead of query and prompt documents.
		// Its language stays the zero char and its maximum dossier count stays 0, and
		// getQueryDocument and getPromptsDocument return null.
		super();
		m_sObjectType = _sObjectType;
		m_sObjectCode = _sObjectCode;
		m_sUserId = _sUserId; 
		m_sRoleTemplate = _sRoleTemplate;
		m_sRoleParameter = _sRoleParameter;
		m_iType = TYPE_LAYOUT;
		m_dataDocument = _dataDocument;
		m_iLayoutType = _iLayoutType;
		m_sPackedLayout = _sPackedLayout;
		m_sPgp = _sPgp;
	}
	
	/**
	 * Creation des parametres de l'apercu de la requete
	 */
	public TPPreviewParameters(	String _sObjectType,
								String _sObjectCode,
								Document _queryDocument, 
								Document _promptsDocument, 
								String _sUserId,
								String _sRoleTemplate,
								String _sRoleParameter,
								String _sPgp,
								char _cLanguage,
								int _iMaxDossierCount )
	{
		// In a query-only preview the layout fields are left unset. getLayoutType therefore
		// returns 0, which matches none of the LAYOUT_ codes, while getPackedLayout and
		// getDataDocument return null.
		super();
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
		m_sPgp = _sPgp;
	}

	/**
	 * Creation des parametres de l'apercu (requete+layout)
	 */
	public TPPreviewParameters(	String _sObjectType,
								String _sObjectCode,
								Document _queryDocument, 
								Document _promptsDocument, 
								String _sUserId,
								String _sRoleTemplate,
								String _sRoleParameter,
								String _sPgp,
								char _cLanguage,
								int _iMaxDossierCount,
								int _iLayoutType,
								String _sPackedLayout )
	{
		// This takes the same fields as the query-only constructor plus the layout type and packed
		// layout. The data document stays null here as well.
		super();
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

	/**
	 * For a preview built with the layout-only constructor this returns the zero char, since only
	 * the two query constructors set a language.
	 */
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
