/*
 * Turns a TPQueryRemote into a remote object by passing each interface call to the delegate given
 * at construction, with the same arguments in the same order. Results, nulls and RemoteExceptions
 * from the delegate come back to the caller unchanged. The only state is the delegate reference,
 * so the wrapper adds no behaviour of its own beyond what RemoteObject supplies for equality,
 * hashing and string form.
 */
package com.quatetro.openhr.query.rmi;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.QueryJobState;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.List;

/** A remote object delegating every call to another TPQueryRemote.
 */
public class TPQueryRemoteWrapper extends RemoteObject implements TPQueryRemote {
	
	/**
	 * RemoteObject is Serializable, so this pins the stream version of serialized instances;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -1261142750452045015L;
	
	/**
	 * Receives every call; it is assigned once in the constructor and never reassigned afterwards.
	 */
	private TPQueryRemote delegate;

	public TPQueryRemoteWrapper(TPQueryRemote delegate) {
		// There is no null check here, so a null delegate surfaces as a NullPointerException on
		// the first method call, not at construction.
		this.delegate = delegate;
	}

	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#delete(java.lang.String) */
	@Override
	public void delete(String jobId) throws RemoteException {
		delegate.delete(jobId);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#generateSQL(java.lang.String, java.lang.String, java.lang.String, java.lang.String, char, byte[], java.lang.String) */
	@Override
	public TPPopulationRMIResult generateSQL(String nudoss, String userId, String roleTemplate, String roleParameter,
			char language, byte[] promptsBytes, String dossierType) throws RemoteException {
		// A null result passes through as is; TPQueryRMIService turns it into a null SQL string
		// and adds no errors.
		return delegate.generateSQL(nudoss, userId, roleTemplate, roleParameter, language, promptsBytes, dossierType);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#generateSQLPreview(byte[], char, byte[], java.lang.String) */
	@Override
	public TPPopulationRMIResult generateSQLPreview(byte[] queryBytes, char language, byte[] promptsBytes,
			String dossierType) throws RemoteException {
		// Same result handling as generateSQL: a null result or a null error list is handled by
		// the caller, not here.
		return delegate.generateSQLPreview(queryBytes, language, promptsBytes, dossierType);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#getErrors(java.lang.String) */
	@Override
	public List<QueryError> getErrors(String jobId) throws RemoteException {
		// Job ids come from the launch methods; the wrapper forwards them without checking.
		return delegate.getErrors(jobId);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#getResult(java.lang.String) */
	@Override
	public TPReportResult getResult(String jobId) throws RemoteException {
		return delegate.getResult(jobId);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#getState(java.lang.String) */
	@Override
	public QueryJobState getState(String jobId) throws RemoteException {
		return delegate.getState(jobId);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#launchPreview(java.lang.String, java.lang.String, byte[], int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String) */
	@Override
	public String launchPreview(String objectType, String objectCode, byte[] dataBytes, int layoutType, String userId,
			String roleTemplate, String roleParameter, String pgp, String packedLayout) throws RemoteException {
		// This overload takes layoutType right after the data bytes and packedLayout last;
		// TPQueryRMIService uses it when the preview type is neither XML data nor all.
		return delegate.launchPreview(objectType, objectCode, dataBytes, layoutType, userId, roleTemplate, roleParameter, pgp, packedLayout);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#launchPreview(java.lang.String, java.lang.String, byte[], byte[], java.lang.String, java.lang.String, java.lang.String, java.lang.String, char, int) */
	@Override
	public String launchPreview(String objectType, String objectCode, byte[] queryBytes, byte[] promptsBytes,
			String userId, String roleTemplate, String roleParameter, String pgp, char language, int maxDossierCount)
			throws RemoteException {
		// Query-and-prompts preview with no layout; a maxDossierCount of 0 asks for all dossiers.
		return delegate.launchPreview(objectType, objectCode, queryBytes, promptsBytes, userId, roleTemplate, roleParameter, pgp, language, maxDossierCount);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#launchPreview(java.lang.String, java.lang.String, byte[], byte[], java.lang.String, java.lang.String, java.lang.String, java.lang.String, char, int, int, java.lang.String) */
	@Override
	public String launchPreview(String objectType, String objectCode, byte[] queryBytes, byte[] promptsBytes,
			String userId, String roleTemplate, String roleParameter, String pgp, char language, int maxDossierCount,
			int layoutType, String packedLayout) throws RemoteException {
		// Same as the ten-argument overload plus layoutType and packedLayout at the end; since
		// several parameters share a type, a swapped argument would still compile but send the
		// value to the wrong slot.
		return delegate.launchPreview(objectType, objectCode, queryBytes, promptsBytes, userId, roleTemplate, roleParameter, pgp, language, maxDossierCount, layoutType, packedLayout);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#launchQuery(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, char, byte[], java.lang.String, int) */
	@Override
	public String launchQuery(String nudoss, String userId, String roleTemplate, String roleParameter, String pgp,
			String customerId, boolean isSuperUser, char userLanguage, byte[] preprocessedQueryBytes, String rowId,
			int maxDossiers) throws RemoteException {
		// Six String parameters sit side by side here, so any change to their order must be made
		// in the interface, this call and the client together.
		return delegate.launchQuery(nudoss, userId, roleTemplate, roleParameter, pgp, customerId, isSuperUser, userLanguage, preprocessedQueryBytes, rowId, maxDossiers);
	}


	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#launchAdhocQuery(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, char, byte[], int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, long) */
	@Override
	public String launchAdhocQuery(String userId, String roleTemplate, String roleParameter, String pgp,
			String customerId, boolean isSuperUser, char userLanguage, byte[] preprocessedQueryBytes,
			int maxDossiersUserPreference, String queryName, String queryDescription, String systemRoleName,
			String userName, String userLanguage2, String baseWsUrl, long timestamp) throws RemoteException {
		// Both language parameters are forwarded: userLanguage as a char and userLanguage2 as a
		// String.
		return delegate.launchAdhocQuery(userId, roleTemplate, roleParameter, pgp, customerId, isSuperUser, userLanguage, preprocessedQueryBytes, maxDossiersUserPreference, queryName, queryDescription, systemRoleName, userName, userLanguage2, baseWsUrl, timestamp);
	}



	/** @see com.quatetro.openhr.query.rmi.TPQueryRemote#test() */
	@Override
	public void test() throws RemoteException {
		// TPQueryRMIService calls test on its cached stub before each use; a RemoteException
		// thrown here makes it drop that stub and look the service up again.
		delegate.test();
	}




}
