/*
 * Pairs generated SQL text with the query errors reported for it.
 */
package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.query.QueryError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TPPopulationResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	public TPPopulationResult(String sql, List<QueryError> errors) {
		super();
		this.sql = sql;
		// Copying the list keeps later edits to the caller's list out of this object, and a null
		// list throws NullPointerException here.
		this.errors = new ArrayList<QueryError>(errors);
	}

	private final String sql;
	private final List<QueryError> errors;
	
	public String getSQL()
	{
		return sql;
	}
	
	public List<QueryError> getErrors()
	{
		return new ArrayList<QueryError>(errors);
	}
}
