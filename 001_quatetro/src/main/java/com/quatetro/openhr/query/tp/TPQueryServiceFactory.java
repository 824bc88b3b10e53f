package com.quatetro.openhr.query.tp;

import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.query.rmi.TPQueryRMIService;
import com.quatetro.openhr.query.web.TPQueryWebService;
import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRaSpaceFunction;
import com.quatetro.openhr.topology.IOnlineQueryServerFunction;

/**
 * The TPQueryServiceFactory is used to get access to the various TP dossier
 * query engines.
 * 
 * Query engines can be of 3 types:
 * <ul>
 *  <li> Online Query Server functions (accessed through TPQueryWebService) </li>
 *  <li> HRa Space functions (accessed through TPQueryWebService) </li>
 *  <li> Query Server functions (accessed through TPQueryRMIService) </li>
 * </ul>
 */
public class TPQueryServiceFactory
{

	// ------------------------------------------------------------------------
	// Singleton instance management
	
	private static  TPQueryServiceFactory instance = new  TPQueryServiceFactory();
	/**
	 * Returns whatever instance setInstance last installed, so callers can swap in a subclass.
	 */
	public static TPQueryServiceFactory getInstance() {
		return instance;
	}
	/**
	 * Replaces the singleton instance
	 * @param instance the new instance
	 */
	public static void setInstance(TPQueryServiceFactory instance) {
		// Plain static write with no synchronization; threads that are already running may not see
		// the new instance.
		TPQueryServiceFactory.instance = instance;
	}
	protected TPQueryServiceFactory() {
        // do nothing
    }
	
	// ------------------------------------------------------------------------	
	
	/**
	 * Locates the Query Service to access.
	 * 
	 * @param session the session information
	 * @param queryEngineId  the name of the query server function. This function 
	 * 							must be of type IFunction.Type.ONLINE_QUERY_SERVER, IFunction.Type.HRA_SPACE
	 * 							or IFunction.Type.QUERY_SERVER. 
	 * @return the query service matching the function type
	 */
	public ITPQueryService getTPQueryService( IHRSession session, String queryEngineId )
	{
		// A null name means the default query server, which the RMI service looks up itself.
		if (queryEngineId == null)
			return new TPQueryRMIService(session, null);

		// Any failure reading the topology is wrapped in a RuntimeException, while an unknown name
		// gives IllegalArgumentException instead.
		IFunction function = null;
		try {
			function = session.getSystemTopology().getEnvironment().getFunction(queryEngineId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (function==null)
			throw new IllegalArgumentException("Unable to find function named <" +
								   queryEngineId+"> in system topology");
		
		// Online Query Server and HRa Space both map to the web service, each built from its typed
		// function object. Query Server maps to RMI, which is given the session and the name
		// rather than the function.
		if (function.getType().equals(IFunction.Type.ONLINE_QUERY_SERVER))
			return new TPQueryWebService((IOnlineQueryServerFunction)function);
		
		if (function.getType().equals(IFunction.Type.QUERY_SERVER))
			return new TPQueryRMIService(session, queryEngineId);
				
		if (function.getType().equals(IFunction.Type.HRA_SPACE))
			return new TPQueryWebService((IHRaSpaceFunction)function);

		// Any other function type is rejected, and the message names the type found.
		throw new IllegalArgumentException("function named <" +
				queryEngineId+"> must be a Online Query Server function, " +
				"a HRa Space function or " +
			    "a Query Server function (function type is "+function.getType()+")");
		
	}
}
