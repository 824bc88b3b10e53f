package com.quatetro.openhr.query;

import com.quatetro.openhr.IHRRole;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.IHRUser;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.dossier.helper.ZO5Q;
import com.quatetro.openhr.job.query.HRSelectionQueryDossier;
import com.quatetro.openhr.query.tp.ITPQueryService;
import com.quatetro.openhr.query.tp.TPPopulationParameters;
import com.quatetro.openhr.query.tp.TPQueryServiceFactory;

import java.util.List;

/** 
 * Implementation of a selection query based on a ZO.
 * @see com.quatetro.openhr.query.IHRSelectionQuery
 * @see com.quatetro.openhr.job.query.HRSelectionQueryDossier
 **/

public class HRSelectionQueryFromZO extends HRQueryBase implements IHRSelectionQuery {
    	
    private HRSelectionQueryDossier m_dossier;
    	
	/**
	 * Public constructor.
	 * @param dossier The ZO describing the selection query.
	 * @see com.quatetro.openhr.job.query.HRSelectionQueryDossier
	 **/
	public HRSelectionQueryFromZO(HRSelectionQueryDossier dossier) {
		
		//----- Set the ZO describing the query
		m_dossier = dossier;
		
		//----- Initialize query parameters
		for (int i=0;i<m_dossier.getQueryParameterCount();i++) {
			// Each ZO5Q is copied into an HRQParameter once, here; later changes to the dossier's
			// parameters are not seen by this query.
			ZO5Q curParameter = m_dossier.getQueryParameter(i);
			m_lstParameters.add(new HRQParameter(
							curParameter.getName(),
							curParameter.getType(),
							curParameter.isMandatory(),
							curParameter.isMultipleValueAllowed(),
							curParameter.getParameterValue(),
							curParameter.getParameterDefaultValue()));
		}
	}
	
	/**
	 * Generate the SQL query.
	 * @param dossierType The type of dossiers to select.
	 * @param queryEngineId The identifier of the engine to execute the query. If null, use the default one.
	 * @param errors A list of QueryError objects to contain errors during SQL building.
	 * @return The SQL query, or null on failure.
	 * @see com.quatetro.openhr.query.IHRSelectionQuery#generateSQL(String,String,List)
	 **/
	public String generateSQL(String dossierType,String queryEngineId,List<QueryError> errors) {
		try {
		
			// User and role come from the dossier's collection, so the SQL is built with the
			// rights of whoever loaded the ZO.
			IHRUser user = m_dossier.getDossierCollection().getConversation().getUser();
			IHRRole role = m_dossier.getDossierCollection().getRole();
			IHRSession session = user.getSession();
		 
			TPQueryServiceFactory tpFactory = TPQueryServiceFactory.getInstance();
			
			// A null queryEngineId is passed through; the service then picks the default query
			// server.
			ITPQueryService tpService = tpFactory.getTPQueryService(session,queryEngineId);
			
			// The dossier number is sent as its decimal string, e.g. 1234 becomes "1234".
			TPPopulationParameters params =
				new TPPopulationParameters(
						user,
						role,
						Integer.toString(m_dossier.getNudoss()),
						HRQParameter.getParametersDocument(m_lstParameters),
						dossierType);
	        // Errors reported by the engine are appended to the caller's list; a null return can
	        // still come with entries there.
	        return tpService.generateSQL(params,errors);
		}
		catch (Exception e) {
			// Any failure, including a lost connection, is logged and turned into null, so callers
			// must check for null rather than catch.
			OPHRCLogger.main.error("9999",e);
		    return null;
		}
	}
}
