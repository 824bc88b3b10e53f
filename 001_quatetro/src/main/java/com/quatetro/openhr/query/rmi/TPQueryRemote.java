/*
 * Remote interface of the query server, reached through an RMI registry. Every method can throw
 * RemoteException on transport failure. XML documents travel as byte arrays, and language as a
 * single char. Launch methods and the two SQL generation methods receive user, role and prompt
 * data as separate values. getState, getResult, getErrors and delete each take a job id string.
 */
package com.quatetro.openhr.query.rmi;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.QueryJobState;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * RMI public interface TPQueryRemote.
 * 
 */
public interface TPQueryRemote extends Remote {
	/**
	 * Test method. This method does nothing and never fail unless the remote instance is broken.
	 * Implementation can be empty. It's only designed to not fail if the remote instance is not null.
	 */
	public void test() throws RemoteException;
	
	/**
	 * Runs a stored query identified by its dossier number, with prompt values as bytes and a
	 * ZO3PNULIGN value.
	 */
	public String launchQuery(
			String nudoss,
			String userId,
			String roleTemplate,
			String roleParameter,
			String pgp,
			char language,
			byte[] promptBytes,
			String szo3pnulign) throws RemoteException ;
	
	/**
	 * Runs a query described entirely by the ad hoc bytes, capped by the user's maximum dossier
	 * preference.
	 */
	public String launchAdhocQuery(
			String userId,
			String roleTemplate,
			String roleParameter,
			String pgp,
			char language,
			byte[] adhocQueryBytes,
			int maxDossiersUserPreference) throws RemoteException;
	
	public QueryJobState getState(String jobId)  throws RemoteException;
	public TPReportResult getResult(String jobId)  throws RemoteException;
	
	public List<QueryError> getErrors(String jobId) throws RemoteException;
	public void delete(String jobId) throws RemoteException;
	
	
	/**
	 * Preview from a data document and layout type; takes no language, query or prompt bytes.
	 */
	public String launchPreview(
			String objectType,
			String objectCode,
			byte[] dataBytes,
			int layoutType,
			String userId,
			String roleTemplate,
			String roleParameter,
			String pgp,
			String packedLayout) throws RemoteException;
	
	/**
	 * Preview built from query and prompt bytes with a language and a dossier count limit, but no
	 * layout.
	 */
	public String launchPreview(
			String objectType,
			String objectCode,
			byte[] queryBytes,
			byte[] promptBytes,
			String userId,
			String roleTemplate,
			String roleParameter,
			String pgp,
			char language,
			int maxDossierCount) throws RemoteException;
	
	/**
	 * Combines the previous overload's query inputs with a layout type and packed layout.
	 */
	public String launchPreview(
			String objectType,
			String objectCode,
			byte[] queryBytes,
			byte[] promptBytes,
			String userId,
			String roleTemplate,
			String roleParameter,
			String pgp,
			char language,
			int maxDossierCount,
			int layoutType,
			String packedLayout) throws RemoteException;
	
	/**
	 * Returns SQL plus errors in one serializable object, so both arrive in a single remote call.
	 */
	public TPPopulationRMIResult generateSQL(
			String nudoss,
			String userId,
			String roleTemplate,
			String roleParameter,
			char language,
			byte[] promptBytes,
			String dossierType) throws RemoteException ;
	
	/**
	 * Works only from query and prompt bytes, with no user or role.
	 */
	public TPPopulationRMIResult generateSQLPreview(
			byte[] queryBytes,
			char language,
			byte[] promptBytes,
			String dossierType) throws RemoteException ;
}
