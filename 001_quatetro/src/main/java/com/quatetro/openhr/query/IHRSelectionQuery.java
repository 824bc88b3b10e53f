package com.quatetro.openhr.query;

import java.util.List;

/** 
 * Interface of objects which are used to generate SQL selection query.
 */

public interface IHRSelectionQuery extends IHRQueryBase {
	
	/**
	 * Generate the SQL selection query string.
	 *
	 * @param dossierType The type of dossiers to select.
	 * @param queryEngineId If not null, the identifier of the query engine to use. Otherwise, the default one is used.
	 * @param errors A list of QueryError objects to contain errors during SQL building.
	 * @return the SQL query or null on failure.
	 **/
	public String generateSQL(String dossierType,String queryEngineId,List<QueryError> errors);
}
