/*
 * Client-side access to a remote query server over RMI. Each public operation reads flat values
 * from a parameter object, serializes any XML document to bytes with WXMLTools, and forwards them
 * to a stub obtained from getTPQueryRemote. A RemoteException becomes an unchecked
 * RuntimeException built by newQueryConnectionException, which also drops the cached stub so the
 * next call looks it up again. The stub is found lazily through an RMI registry whose host and
 * port come from the system topology entry named queryServerName. The cached stub is the only
 * shared mutable state, and both methods that touch it synchronize on this instance.
 */
package com.quatetro.openhr.query.rmi;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.query.QueryError;
import com.quatetro.openhr.query.TPReportResult;
import com.quatetro.openhr.query.tp.ITPQueryService;
import com.quatetro.openhr.query.tp.QueryJobState;
import com.quatetro.openhr.query.tp.TPAdhocReportParameters;
import com.quatetro.openhr.query.tp.TPPopulationParameters;
import com.quatetro.openhr.query.tp.TPPreviewParameters;
import com.quatetro.openhr.query.tp.TPPreviewPopulationParameters;
import com.quatetro.openhr.query.tp.TPReportParameters;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IQueryServerFunction;
import com.quatetro.wutil.xml.WXMLTools;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Client side rmi implementation of the TPQueryService interface.
 *
 */
public class TPQueryRMIService implements ITPQueryService {
	/**
	 * Used only for topology lookups: the default server name in the constructor, and the host and
	 * port whenever a new stub is needed.
	 */
	private IHRSession session;
	/**
	 * Set once in the constructor and also quoted in connection error messages.
	 */
	private String queryServerName;
	/**
	 * Null until the first remote call, and set back to null after a failed test or any
	 * RemoteException or NamingException, which forces a fresh registry lookup.
	 */
	private TPQueryRemote tpQueryRemote;
	
	/**
	 * No network or topology lookup for the host happens here; the connection is only made on the
	 * first remote operation.
	 */
	public TPQueryRMIService(IHRSession session,String queryServerName) {
		this.session=session;
		
		// If null, use the default function.
		if (queryServerName==null) {
			// getDefaultQueryServer logs and returns null if the topology lookup fails, so a null
			// name can still be stored.
			queryServerName = getDefaultQueryServer(session);
		}

		this.queryServerName=queryServerName;
	}
	
	/**
	 * Passes the dossier number, the user's id, pgp and language, the role's template and
	 * parameter, the prompts document as bytes and the ZO3PNULIGN value to launchQuery, and
	 * returns the server's string unchanged.
	 */
	public String launchReport(TPReportParameters parameters) {
		try {
			
			return getTPQueryRemote().launchQuery(
					parameters.getNudoss(),
					parameters.getUser().getUserId(),
					parameters.getRole().getTemplate(),
					parameters.getRole().getParameter(),
					parameters.getUser().getDescription().getPgp(),
					parameters.getUser().getLanguage(),
					WXMLTools.documentToBytes(parameters.getPromptsDocument()),
					parameters.getZO3PNULIGN());
		}
		catch (RemoteException e) {
			// Only RemoteException is mapped here; the returned exception is thrown after the
			// cached stub has been cleared.
			throw newQueryConnectionException(e);
		}
	}
	
	/**
	 * Unlike launchReport it sends no dossier number, but sends the ad hoc description document as
	 * bytes and the user's maximum dossier preference.
	 */
	public String launchAdhocReport(TPAdhocReportParameters parameters) {
		try {
			
			return getTPQueryRemote().launchAdhocQuery(
					parameters.getUser().getUserId(),
					parameters.getRole().getTemplate(),
					parameters.getRole().getParameter(),
					parameters.getUser().getDescription().getPgp(),
					parameters.getUser().getLanguage(),
					WXMLTools.documentToBytes(parameters.getAdhocDescriptionDocument()),
					parameters.getMaxDossiersUserPreference());
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}
	
	/**
	 * Calls the nine-argument launchPreview overload, the one taking a data document and a layout
	 * type.
	 */
	public String launchPreview(TPPreviewParameters parameters) {
		try {
			return getTPQueryRemote().launchPreview(
					parameters.getObjectType(),
					parameters.getObjectCode(),
					WXMLTools.documentToBytes(parameters.getDataDocument()),
					parameters.getLayoutType(),
					parameters.getUserId(),
					parameters.getRoleTemplate(),
					parameters.getRoleParameter(),
					parameters.getPgp(),
					parameters.getPackedLayout());
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}


	/**
	 * This and the next three methods pass the job id through unchanged and return what the server
	 * returns.
	 */
	public List<QueryError> getErrors(String jobId) {
		try {
			return getTPQueryRemote().getErrors(jobId);
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}

	public TPReportResult getResult(String jobId) {
		try {
			return getTPQueryRemote().getResult(jobId);
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}

	public QueryJobState getState(String jobId) {
		try {
			return getTPQueryRemote().getState(jobId);
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}

	public void delete(String jobId) {
		try {
			getTPQueryRemote().delete(jobId);
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}
	
	/**
	 * The errors list is appended to, never cleared, so it must be non-null whenever the server
	 * reports errors. For example, a caller list holding one warning and a server result with two
	 * errors ends with three entries, and the SQL string is returned.
	 */
	public String generateSQL(TPPopulationParameters parameters,List<QueryError> errors) {
		try {
			TPPopulationRMIResult result = getTPQueryRemote().generateSQL(
					parameters.getNudoss(),
					parameters.getUser().getUserId(),
					parameters.getRole().getTemplate(),
					parameters.getRole().getParameter(),
					parameters.getUser().getLanguage(),
					WXMLTools.documentToBytes(parameters.getPromptsDocument()),
					parameters.getDossierType());
			
			// A null result returns null and leaves the caller's errors list untouched.
			if (result==null) {
				return null;
			}
			
			if (result.getErrors()!=null) {
				errors.addAll(result.getErrors());
			}
			
			return result.getSQL();
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}		
	}
	
	/**
	 * Same error merging as generateSQL, but identifies the query by its serialized query document
	 * instead of a dossier number, user and role.
	 */
	public String generatePreviewSQL(TPPreviewPopulationParameters parameters,List<QueryError> errors) {
		try {
			TPPopulationRMIResult result = getTPQueryRemote().generateSQLPreview(
					WXMLTools.documentToBytes(parameters.getQueryDocument()),
					parameters.getLanguage(),
					WXMLTools.documentToBytes(parameters.getPromptsDocument()),
					parameters.getDossierType());
			
			if (result==null) {
				return null;
			}
			
			if (result.getErrors()!=null) {
				errors.addAll(result.getErrors());
			}
			
			return result.getSQL();
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e);
		}
	}

	/*
	 * In first time, retrieve a TPQueryRemote instance.
	 * Before returning it try to execute a basic query. If it fails, then reset tpQueryRemote and
	 * try to get the instance again.
	 * In this way, a call to getResult() will likely not fail cause a new stub already exists.
	 */
	private synchronized TPQueryRemote getTPQueryRemote() {
        // if we already have a tpQueryRemote, be sure it works!
		if (tpQueryRemote!=null) {
			// Every call costs one extra remote round trip so that a stale stub is replaced before
			// the real call is made.
			try {
				tpQueryRemote.test();
			}
			catch (RemoteException e) {
				OPHRCLogger.main.debug("TPQueryRemote is no more accessible. Trying to recreate it...");
				// Clearing the field makes the check below fall through to a new registry lookup.
				tpQueryRemote = null;
			}
		}
		
		// return tpQueryRemote if a stub already exists. 
		if (tpQueryRemote!=null) {
			return tpQueryRemote;
		}

		// Host and port each call getFunction, so the topology is searched twice for the same
		// name.
		String hostName = getHostNameSP1(this.session,this.queryServerName);
		String rmiPort = getRmiPort(this.session,this.queryServerName);
		
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.rmi.registry.RegistryContextFactory");
		properties.put(Context.PROVIDER_URL,"rmi://"+hostName+":"+rmiPort);

		try {
			InitialContext context = new InitialContext(properties);
			// If the object bound as "TPQueryService" is not a TPQueryRemote, the cast throws
			// ClassCastException.
			tpQueryRemote = (TPQueryRemote) context.lookup("TPQueryService");
			return tpQueryRemote;
		}
		catch (NamingException ne) {
			// tpQueryRemote is still null here, since it is only assigned after a successful
			// lookup.
			throw newQueryConnectionException(ne);
		}
	}
	
    /**
     * Resolves the named topology entry and insists that it exists and is of type QUERY_SERVER;
     * any exception from the topology itself is wrapped in a RuntimeException.
     */
    private IQueryServerFunction getFunction(IHRSession session,String queryServerName) {

		IFunction function;
		try {
			function = session.getSystemTopology().getEnvironment()
					.getFunction(queryServerName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		if (function == null) {
			throw new RuntimeException(
					"Unable to find HRD Query Server named <" + queryServerName
							+ ">" + ". Check the system topology");
		}

		if (!function.getType().equals(IFunction.Type.QUERY_SERVER)) {
			throw new RuntimeException("The function <" + queryServerName + "> is not defined as a HRD Query Server. Check the system topology");
		}
		return (IQueryServerFunction) function;
	}
	
	private String getHostNameSP1(IHRSession session,String queryServerName) {
		return getFunction(session,queryServerName).getHostName();
	}

    private String getRmiPort(IHRSession session,String queryServerName) {
		return Integer.toString(getFunction(session,queryServerName).getRmiPort());
	}
    
	/**
	 * Returns the name of the topology's default QUERY_SERVER function, or null after logging if
	 * any step throws.
	 */
	private String getDefaultQueryServer(IHRSession session) {
		try {
			return session.getSystemTopology().getEnvironment().getDefaultFunction(IFunction.Type.QUERY_SERVER).getName();
		} catch (Exception e) {
			OPHRCLogger.main.error("9999", e);
			return null;
		}
	}

	/**
	 * Synchronized so that clearing the stub cannot interleave with getTPQueryRemote. It returns
	 * rather than throws, so callers can write "throw newQueryConnectionException(e)" and their
	 * methods need no trailing return.
	 */
	private synchronized RuntimeException newQueryConnectionException(Throwable cause) {
		tpQueryRemote = null;
		return new RuntimeException("Connection error. Verify that HRD Query Server named "+this.queryServerName+" is started",cause);
	}
}
