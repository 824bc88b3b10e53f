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

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * RMI implementation of query service: this class is a client, 
 * so socket connection to the proper query host is created at 
 * first method invocation.
 */
public class TPQueryRMIService  implements ITPQueryService {
	
	/**
	 * Held for the service's lifetime; every topology lookup, both at construction and at each
	 * reconnection, goes through this session.
	 */
	private final IHRSession session;
	
	/** Can be null: default query service as defined in the system topology */
	private final String queryServerName;

	/**
	 * Query server remote access.
	 */
	private TPQueryRemote tpQueryRemote;	
	
	/** 
	 * Create a new query service
	 * @param queryServerName the query function name. 
	 * If null, the default query function is used.
	 */
	public TPQueryRMIService(IHRSession session, String queryServerName) {
		this.session = session;
		if (queryServerName == null) {
			// Resolved once here, so a later change of the default query server in the topology
			// does not affect this instance. If the lookup fails, the name stays null and the
			// failure only shows up at the first remote call.
			queryServerName = getDefaultQueryServer(session);
		}
		this.queryServerName = queryServerName;
	}
	

	public String launchReport(TPReportParameters parameters) {
		try {
			// The call order must match the positional signature of launchQuery exactly, since
			// several adjacent arguments are all Strings and a swap would still compile.
			return getTPQueryRemote().launchQuery(
					parameters.getDossierId(), 
					parameters.getUser().getUserId(),					
					parameters.getRole().getTemplate(), 
					parameters.getRole().getParameter(), 
					parameters.getUser().getDescription().getPgp(), 
					parameters.getRole().getCustomerId(),
					parameters.getRole().isSuperUser(),
					parameters.getUser().getLanguage(),
					WXMLTools.documentToBytes(parameters.getPromptDocument()),
					parameters.getRowId(),
					parameters.getMaxDossiers()
					);
		}
		catch (RemoteException e) {
			// This also drops the cached stub, so the next call performs a fresh registry lookup
			// instead of reusing a broken connection.
			throw newQueryConnectionException(e); 
		}
	}

	public String launchAdhocReport(TPAdhocReportParameters parameters) {
		try {
			// The role template label is taken in the user's language char, while the separate
			// getUserLanguage() string is passed on as its own argument.
			return getTPQueryRemote().launchAdhocQuery(
					parameters.getUser().getUserId(),					
					parameters.getRole().getTemplate(), 
					parameters.getRole().getParameter(), 
					parameters.getUser().getDescription().getPgp(), 
					parameters.getRole().getCustomerId(), 
					parameters.getRole().isSuperUser(),
					parameters.getUser().getLanguage(),
					WXMLTools.documentToBytes(parameters.getAdhocDescriptionDocument()),
					parameters.getMaxDossiersUserPreference(),
					parameters.getQueryName(),
					parameters.getQueryDescription(),
					parameters.getRole().getTemplateLabel(parameters.getUser().getLanguage()),
					parameters.getUser().getLabel(),
					parameters.getUserLanguage(),
					parameters.getBaseWsUrl(),
					parameters.getTimestamp()					
					);
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e); 
		}
	}
	
	
	
	public String launchPreview(TPPreviewParameters parameters) {
		
		try {
			// The remote overload is chosen by the preview type: query only, query and layout,
			// or layout applied to a data document.
			if (parameters.getType() == TPPreviewParameters.TYPE_XMLDATA)
				return getTPQueryRemote().launchPreview(parameters.getObjectType(), parameters.getObjectCode(),
						WXMLTools.documentToBytes(parameters.getQueryDocument()),
						WXMLTools.documentToBytes(parameters.getPromptsDocument()), parameters.getUserId(),
						parameters.getRoleTemplate(), parameters.getRoleParameter(), parameters.getPgp(),
						parameters.getUserLanguage(), parameters.getMaxDossierCount());
			if (parameters.getType() == TPPreviewParameters.TYPE_ALL)
				return getTPQueryRemote().launchPreview(parameters.getObjectType(), parameters.getObjectCode(),
						WXMLTools.documentToBytes(parameters.getQueryDocument()),
						WXMLTools.documentToBytes(parameters.getPromptsDocument()), parameters.getUserId(),
						parameters.getRoleTemplate(), parameters.getRoleParameter(), parameters.getPgp(),
						parameters.getUserLanguage(), parameters.getMaxDossierCount(),
						parameters.getLayoutType(), parameters.getPackedLayout());
			return getTPQueryRemote().launchPreview(
					parameters.getObjectType(), 
					parameters.getObjectCode(), 
					WXMLTools.documentToBytes(parameters.getDataDocument()), 
					parameters.getLayoutType(), 
					parameters.getUserId(), 
					parameters.getRoleTemplate(), 
					parameters.getRoleParameter(), 
					parameters.getPgp(), 					
					parameters.getPackedLayout()
					);
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e); 
		}
	}
	
	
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
	
	
	
	public String generateSQL(TPPopulationParameters parameters, List<QueryError> errors) {
		try {
			// A null result is passed back as a null SQL string without touching the errors list.
			TPPopulationRMIResult result = getTPQueryRemote().generateSQL(
					parameters.getNudoss(), 
					parameters.getUser().getUserId(), 
					parameters.getRole().getTemplate(), 
					parameters.getRole().getParameter(),
					parameters.getUser().getLanguage(), 
					WXMLTools.documentToBytes(parameters.getPromptsDocument()),
					parameters.getDossierType()
					);
			if (result == null) {
				return null;
			}
			else {
				// Errors are appended, never cleared, so a caller reusing one list across calls
				// accumulates errors from all of them.
				if (result.getErrors() != null) {
					// The caller must supply a non-null list whenever the server reports errors.
					errors.addAll(result.getErrors());
				}
				return result.getSQL();
			}
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e); 
		}		
	}
	
	
	
	public String generatePreviewSQL(TPPreviewPopulationParameters parameters, List<QueryError> errors) {
		try {
			TPPopulationRMIResult result = getTPQueryRemote().generateSQLPreview(
					WXMLTools.documentToBytes(parameters.getQueryDocument()), 
					parameters.getLanguage(),
					WXMLTools.documentToBytes(parameters.getPromptsDocument()),
					parameters.getDossierType()
					);
			if (result == null) {
				return null;
			}
			else {
				if (result.getErrors() != null) {
					errors.addAll(result.getErrors());
				}
				return result.getSQL();
			}
		}
		catch (RemoteException e) {
			throw newQueryConnectionException(e); 
		}
	}
	
	
	//-------------------------------------------------------------------------------------------
	// Remote connection to the query server.
	//-------------------------------------------------------------------------------------------	


	/**
	 * @return a remote access to the query manager.
	 */
	private synchronized TPQueryRemote getTPQueryRemote() {
		// Test on the connection availability. 
		if (tpQueryRemote != null) {
			// A round-trip ping on every call detects a stub whose server has restarted or gone
			// away, at the cost of one extra remote call per request.
			try {
				tpQueryRemote.test();
			} catch (RemoteException e) {
				OPHRCLogger.main.debug("TPQueryRemote is no more accessible. Trying to recreate it...");
				tpQueryRemote = null;
			}
		}
		// Checked again because the test above may have cleared the cached stub.
		if (tpQueryRemote != null) {
			return tpQueryRemote;
		}
		// If necessary, create the connection.
		String hostName = getHostName(session, queryServerName);
		String rmiPort = getRmiPort(session, queryServerName);
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put(InitialContext.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.rmi.registry.RegistryContextFactory");
		properties.put(InitialContext.PROVIDER_URL, "rmi://" + hostName + ":" + rmiPort);
		try {
			InitialContext context = new InitialContext(properties);
			// The remote object must be bound in the registry under exactly this name.
			tpQueryRemote = (TPQueryRemote) context.lookup("TPQueryService");
		} 
		catch (NamingException ne) {
			throw newQueryConnectionException(ne);
		}
		return tpQueryRemote;
	}
	
	
	/**
	 * Lookup a HRD query server function in the current HRA system topology.
	 * @return a query function
	 * @throws RuntimeException if the specified function is not found, or does not have query type.
	 */
	private IQueryServerFunction getFunction(IHRSession session, String queryServerName) {
		IFunction function;
		try {
			function = session.getSystemTopology().getEnvironment().getFunction(queryServerName);
		} catch (Exception e) {
			// Should not happen since we only lookup in the current topology
			throw new RuntimeException(e);
		}
		// A null or unknown name, including a failed default lookup, ends up here with an explicit
		// message.
		if (function == null) {
			throw new RuntimeException("Unable to find HRD Query Server named <" + queryServerName + ">" 
					+ ". Check the system topology");
		}
		if (!function.getType().equals(IFunction.Type.QUERY_SERVER)) {
			throw new RuntimeException("The function <" + queryServerName + "> is not defined as a HRD Query Server."
					+ " Check the system topology");
		} 
		return (IQueryServerFunction) function;		
	}

	
	/**
	 * Retrieves TP Query server host name 
	 * @param session 
	 * @param queryServerName
	 * @return network name
	 */
	private String getHostName(IHRSession session, String queryServerName) {
		return getFunction(session, queryServerName).getHostName();
	}


	/**
	 * Retrieves TP query server port
	 * @param session
	 * @param queryServerName
	 * @return TP query server port
	 */
	private String getRmiPort(IHRSession session, String queryServerName) {
		return Integer.toString(getFunction(session, queryServerName).getRmiPort());
	}
	
	
	/**
	 * Retrieves the default TP query server
	 * @param session
	 * @return TP query server name
	 */
	private String getDefaultQueryServer(IHRSession session) {
		try {
			return session.getSystemTopology().getEnvironment().getDefaultFunction(IFunction.Type.QUERY_SERVER).getName();
		} catch (Exception e) {
			// Should not happen since we only lookup in the current topology
			OPHRCLogger.main.error("9999", e);
			return null;
		}
	}


	/**
	 * Synchronized with getTPQueryRemote so the stub is never cleared in the middle of a
	 * reconnection; this returns the exception rather than throwing it, leaving the throw to the
	 * caller.
	 */
	private synchronized RuntimeException newQueryConnectionException(Throwable cause) {
		this.tpQueryRemote = null;
		return new RuntimeException("Connection error. Verify that HRD Query Server named " + queryServerName + 
				" is started", cause);
	}
	

}
