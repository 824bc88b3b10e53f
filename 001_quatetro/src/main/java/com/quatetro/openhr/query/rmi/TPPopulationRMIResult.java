package com.quatetro.openhr.query.rmi;

import com.quatetro.openhr.query.QueryError;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains the result returned by the RMI query implementation for a population SQL generation or preview.
 *
 */
public class TPPopulationRMIResult implements Serializable {

	/**
	 * Returned from the remote generateSQL calls, so the id must match on both sides.
	 */
	private static final long serialVersionUID = -4407082096944922938L;
	
	private String m_sSQL;
	private LinkedList<QueryError> m_lstErrors;
	
	public TPPopulationRMIResult(String _sSQL,LinkedList<QueryError> _lstErrors) {
		m_sSQL=_sSQL;
		m_lstErrors=_lstErrors;
	}
	
	public String getSQL() {
		return m_sSQL;
	}
	
	public List<QueryError> getErrors() {
		// May be null; callers here check before adding the errors to their own list.
		return m_lstErrors;
	}

}
