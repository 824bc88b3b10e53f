package com.quatetro.openhr.event;

import com.quatetro.openhr.beans.HRDataNode;

import java.util.EventObject;

/**
 * Event sent to listener when an HRDataSource changes value
 * 
 */
public class HRDataSourceCommitEvent extends EventObject
{
	private static final long serialVersionUID = -8560611470069115727L;
	
	private HRDataNode m_node;
	private int m_iDossierNudoss;
	private int m_iOldDossierNudoss;
	private int m_iOccurNulign;
	private int m_iOldOccurNulign;
	/**
	 * Stays null unless the seven-argument constructor is used, so listeners must check
	 * getNewValues() for null.
	 */
	private Object[] m_oNewValues;
    
	/**
	 * Constructor
	 * @param source 			the event source
	 * @param _iDossierNudoss 	the current dossier of the event
	 * @param _iOldDossierNudoss 	the previous dossier of the event
	 * @param _iOccurNulign 	the current occurence of the event
	 * @param _iOldOccurNulign 	the previous occurence of the event
	 * @param _node 			the dataNode
	 */
	public HRDataSourceCommitEvent(Object source, int _iDossierNudoss, int _iOldDossierNudoss, int _iOccurNulign, int _iOldOccurNulign, HRDataNode _node)
    {
		// Current and previous dossier and line numbers are stored as given, with no check that
		// they differ or are in range.
		super(source);
		m_iDossierNudoss = _iDossierNudoss;
		m_iOldDossierNudoss = _iOldDossierNudoss;
		m_iOccurNulign = _iOccurNulign;
		m_iOldOccurNulign = _iOldOccurNulign;
		m_node = _node;
		m_oNewValues = null;
    }

	/**
	 * Constructor
	 * @param source 			the event source
	 * @param _iDossierNudoss 	the current dossier of the event
	 * @param _iOldDossierNudoss 	the previous dossier of the event
	 * @param _iOccurNulign 	the current occurence of the event
	 * @param _iOldOccurNulign 	the previous occurence of the event
	 * @param _node 			the dataNode
	 * @param _oNewValues 		the new values
	 */
	public HRDataSourceCommitEvent(Object source, int _iDossierNudoss, int _iOldDossierNudoss, int _iOccurNulign, int _iOldOccurNulign, HRDataNode _node, Object[] _oNewValues)
    {
		super(source);
		m_iDossierNudoss = _iDossierNudoss;
		m_iOldDossierNudoss = _iOldDossierNudoss;
		m_iOccurNulign = _iOccurNulign;
		m_iOldOccurNulign = _iOldOccurNulign;
		m_node = _node;
		m_oNewValues = _oNewValues;
    }
	
	/*
	 * Getters
	 */
	public int getDossierNudoss(){return m_iDossierNudoss;}
	public int getOldDossierNudoss(){return m_iOldDossierNudoss;}
	public int getOccurNulign(){return m_iOccurNulign;}
	public int getOldOccurNulign(){return m_iOldOccurNulign;}
	public HRDataNode getHRDataNode(){return m_node;}
	/**
	 * Returns the caller's array itself, so changes made by one listener are seen by the listeners
	 * after it.
	 */
	public Object[] getNewValues(){return m_oNewValues;}
}
