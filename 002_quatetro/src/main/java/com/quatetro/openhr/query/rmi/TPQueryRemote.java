package com.quatetro.openhr.query.rmi;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.QueryJobState;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote query access.
 */
public interface TPQueryRemote extends Remote {
	/**
	 * Tests the remote connection.
	 * @throws RemoteException if no connection
	 */
	public void test() throws RemoteException;
		
	
	/**
	 * Starts a query execution.
	 * @param nudoss
	 * @param userId
	 * @param roleTemplate
	 * @param roleParameter
	 * @param pgp
	 * @param customerId
	 * @param isSuperUser 
	 * @param userLanguage 
	 * @param preprocessedQueryBytes [compressed byte array] an XML document describing the query to 
	 * generate, after preprocessing
	 * @param rowId
	 * @param maxDossiers
	 * @return the unique job id.
	 */
	public String launchQuery(String nudoss, String userId, String roleTemplate, String roleParameter, 
			String pgp, String customerId, boolean isSuperUser, char userLanguage, byte[] preprocessedQueryBytes, String rowId, int maxDossiers) 
	throws RemoteException;
	
	
	/**
	 * Starts an ad'hoc query execution.
	 * @param userId
	 * @param roleTemplate
	 * @param roleParameter
	 * @param pgp
	 * @param customerId
	 * @param isSuperUser 
	 * @param userLanguage 
	 * @param preprocessedQueryBytes [compressed byte array] an XML document describing the query to 
	 * generate, after preprocessing
	 * @param maxDossiersUserPreference
	 * @param queryName
	 * @param queryDescription
	 * @param systemRoleName
	 * @param userName
	 * @param userLanguage2
	 * @param baseWsUrl
	 * @param timestamp
	 * @return the unique job id.
	 */
	public String launchAdhocQuery(String userId, String roleTemplate, String roleParameter, String pgp,
			String customerId, boolean isSuperUser, char userLanguage,
			byte[] preprocessedQueryBytes, int maxDossiersUserPreference,
			String queryName, String queryDescription, String systemRoleName, String userName,
			String userLanguage2, String baseWsUrl, long timestamp) throws RemoteException;

	

	/**
	 * Returns the job state.
	 * @param jobId
	 * @return the job state
	 */
	public QueryJobState getState(String jobId) throws RemoteException;
	
	/**
	 * Returns the report result .
	 * @param jobId
	 * @return the report result
	 */
	public TPReportResult getResult(String jobId) throws RemoteException;
	
	
	/**
	 * Returns the errors .
	 * @param jobId
	 * @return the job errors
	 */
	public List<QueryError> getErrors(String jobId) throws RemoteException;
	
	
	/**
	 * Deletes all the data attached to a job id.
	 * @param jobId
	 */
	public void delete(String jobId) throws RemoteException;
	
	
	//----------------------------------------------------------------------------------------------------------------------
	// New preview	
	//----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Launches a preview.
	 * @param objectType the preview object type 
	 * @param objectCode the code of a preview layout
	 * @param compressedDataDocument [compressed byte array] an XML document to transform with the preview layout. 
	 * @param layoutType
	 * @param userId
	 * @param roleTemplate
	 * @param roleParameter
	 * @param pgp
	 * @param packedLayout 
	 * @return the unique job id.
	 */
	public String launchPreview(String objectType, String objectCode, byte[] compressedDataDocument, int layoutType, String userId, String roleTemplate, String roleParameter, 
			String pgp, String packedLayout) throws RemoteException;
	
	
	/**
	 * Launches a preview.
	 * @param objectType the preview object type 
	 * @param objectCode the code of a preview layout
	 * @param queryBytes [compressed byte array] an XML document to transform with the preview layout. 
	 * @param promptsBytes [compressed byte array] the array describing the prompt values
	 * @param userId
	 * @param roleTemplate
	 * @param roleParameter
	 * @param pgp
	 * @param language the user language
	 * @param maxDossierCount the maximum number of dossiers to generate (0= all the dossiers).
	 * @return the unique job id.
	 */
	public String launchPreview(String objectType, String objectCode, 
			byte[] queryBytes, byte[] promptsBytes, String userId, String roleTemplate, String roleParameter, 
			String pgp, char language, int maxDossierCount) throws RemoteException;
	
	
	
	//----------------------------------------------------------------------------------------------------------------------
	// MODELER LAYOUT
	//----------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Launches a preview.
	 * @param objectType the preview object type 
	 * @param objectCode the code of a preview layout
	 * @param queryBytes [compressed byte array] an XML document to transform with the preview layout. 
	 * @param promptsBytes [compressed byte array] the array describing the prompt values
	 * @param userId
	 * @param roleTemplate
	 * @param roleParameter
	 * @param pgp
	 * @param language the user language
	 * @param maxDossierCount the maximum number of dossiers to generate (0= all the dossiers).
	 * @param layoutType
	 * @param packedLayout
	 * @return the unique job id.
	 */
	public String launchPreview(String objectType, String objectCode, 
			byte[] queryBytes, byte[] promptsBytes, String userId, String roleTemplate, String roleParameter, 
			String pgp, char language, int maxDossierCount, int layoutType, String packedLayout) throws RemoteException;
	

	

	
	
	/**
	 * Builds the population SQL for a dossier from compressed prompt values. The result carries
	 * the SQL together with any errors, and either part may be null.
	 */
	public TPPopulationRMIResult generateSQL(String nudoss, String userId, 
			String roleTemplate, String roleParameter, char language, 
			byte[] promptsBytes, String dossierType) throws RemoteException;
	
	
	
	/**
	 * Builds the population SQL from a compressed query document rather than from a stored
	 * dossier, along with compressed prompt values.
	 */
	public TPPopulationRMIResult generateSQLPreview(byte[] queryBytes, char language,
			byte[] promptsBytes, String dossierType) throws RemoteException;
		
	
}
