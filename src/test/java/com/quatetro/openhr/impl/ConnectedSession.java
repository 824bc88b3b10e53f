package com.quatetro.openhr.impl;

import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.HRProcess;
import com.quatetro.openhr.IHRUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Test fixture: a session in the state that connect() leaves it in (identifiers, processes and database of the
 * "02" reply), without a server.
 */
public class ConnectedSession extends HRSessionImpl {

	private final Set<HRFeature> installedFeatures = new HashSet<HRFeature>();

	public ConnectedSession(String applicationId, String instanceId, HRProcess... sessionProcesses) {
		this.applicationId = applicationId;
		this.instanceId = instanceId;
		for (HRProcess process : sessionProcesses) {
			// Processes are keyed by name; with duplicate names the last one given is kept.
			processes.put(process.getProcessName(), process);
		}
		// The state is set only after the identifiers and processes are filled in.
		setState(State.CONNECTED);
	}

	/** Sets the database as initialize() does from the "02" reply (1 Oracle, 2 DB2, 3 DB2/6000, 5 SQLServer). */
	public ConnectedSession database(int id, char quote, char decimalSeparator) {
		databaseId = id;
		databaseQuote = quote;
		databaseDecimalSeparator = decimalSeparator;
		database = null;
		return this;
	}

	public ConnectedSession install(HRFeature feature) {
		installedFeatures.add(feature);
		return this;
	}

	/**
	 * Features come only from install(); nothing is asked of a server.
	 */
	@Override
	public boolean isFeatureAvailable(HRFeature feature) {
		return installedFeatures.contains(feature);
	}

	/** A user of this session logged in under the given virtual session ID. */
	public IHRUser user(String virtualSessionId) {
		HRUserImpl user = new HRUserImpl();
		user.session = this;
		// The virtual session is an inner instance created through this user, so it belongs to
		// this user.
		user.virtualSession = user.new HRVirtualSessionImpl(virtualSessionId);
		return user;
	}
}
