/*
 * Forwards every TPQueryRemote call to a delegate held in a field, passing the same arguments and
 * returning the delegate's result or letting its RemoteException through unchanged. Extending
 * RemoteObject gives the wrapper the remote-object forms of equals, hashCode and toString rather
 * than Object's. The delegate is the only state and is set once in the constructor. No method adds
 * checks, retries, logging or translation of errors, so callers see exactly the behavior of the
 * delegate. The three launchPreview overloads each map one to one onto the delegate's overload
 * with the same parameter list.
 */
package com.quatetro.openhr.query.rmi;

import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.QueryJobState;

import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.List;

/**
 * Wraps a TPQueryRemote and delegates every call to it.
 * 
 * @see com.quatetro.openhr.query.rmi.TPQueryRemote
 */

public class TPQueryRemoteWrapper extends RemoteObject implements TPQueryRemote {
	private static final long serialVersionUID = -1261142750452045015L;
	/**
	 * Must be non-null, since every method calls it without a check.
	 */
	private TPQueryRemote delegate;
	/**
	 * Calls RemoteObject's no-argument constructor implicitly, so no remote reference is set on
	 * the wrapper itself.
	 */
	public TPQueryRemoteWrapper(TPQueryRemote delegate) {
		this.delegate = delegate;
	}

	public void delete(String jobId) throws RemoteException {
		delegate.delete(jobId);
	}
	
	/**
	 * Returns the delegate's result object as is, including its SQL and its error list.
	 */
	public TPPopulationRMIResult generateSQL(String nudoss, String userId, String roleTemplate, String roleParameter, char language, byte[] promptBytes, String dossierType) throws RemoteException {
		return delegate.generateSQL(nudoss,userId,roleTemplate,roleParameter,language,promptBytes,dossierType);
	}
	
	public TPPopulationRMIResult generateSQLPreview(byte[] queryBytes,char language,byte[] promptBytes,String dossierType) throws RemoteException {
		return delegate.generateSQLPreview(queryBytes,language,promptBytes,dossierType);
	}

	public List<QueryError> getErrors(String jobId) throws RemoteException {
		return delegate.getErrors(jobId);
	}

	public TPReportResult getResult(String jobId) throws RemoteException {
		return delegate.getResult(jobId);
	}

	public QueryJobState getState(String jobId) throws RemoteException {
		return delegate.getState(jobId);
	}

	/**
	 * The nine-argument form that takes a data document and a layout type.
	 */
	public String launchPreview(String objectType, String objectCode, byte[] dataBytes, int layoutType, String userId, String roleTemplate, String roleParameter, String pgp, String packedLayout) throws RemoteException {
		return delegate.launchPreview(objectType,objectCode,dataBytes,layoutType,userId,roleTemplate,roleParameter,pgp,packedLayout);
	}

	/**
	 * The ten-argument form with query and prompt bytes, language and a dossier count limit.
	 */
	public String launchPreview(String objectType, String objectCode, byte[] queryBytes, byte[] promptBytes, String userId, String roleTemplate, String roleParameter, String pgp, char language, int maxDossierCount) throws RemoteException {
		return delegate.launchPreview(objectType,objectCode,queryBytes,promptBytes,userId,roleTemplate,roleParameter,pgp,language,maxDossierCount);
	}

	/**
	 * The twelve-argument form that adds layout type and packed layout to the previous one.
	 */
	public String launchPreview(String objectType, String objectCode, byte[] queryBytes, byte[] promptBytes, String userId, String roleTemplate, String roleParameter, String pgp, char language, int maxDossierCount, int layoutType, String packedLayout) throws RemoteException {
		return delegate.launchPreview(objectType,objectCode,queryBytes,promptBytes,userId,roleTemplate,roleParameter,pgp,language,maxDossierCount,layoutType,packedLayout);
	}

	/**
	 * The last argument is passed under the name szo3pnulign expected by the interface.
	 */
	public String launchQuery(String nudoss, String userId, String roleTemplate, String roleParameter, String pgp, char language, byte[] promptBytes, String _szo3pnulign) throws RemoteException {
		return delegate.launchQuery(nudoss,userId,roleTemplate,roleParameter,pgp,language,promptBytes, _szo3pnulign);
	}
	
	public String launchAdhocQuery(String userId, String roleTemplate, String roleParameter, String pgp, char language, byte[] adhocQueryBytes, int maxDossiersUserPreference) throws RemoteException {
		return delegate.launchAdhocQuery(userId,roleTemplate,roleParameter,pgp,language,adhocQueryBytes,maxDossiersUserPreference);
	}

	/**
	 * A test call on the wrapper succeeds only when the delegate's test call succeeds, so a broken
	 * delegate is detected through the wrapper.
	 */
	public void test() throws RemoteException {
		delegate.test();	
	}
}
