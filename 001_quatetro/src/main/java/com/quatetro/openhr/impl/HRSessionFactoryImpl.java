package com.quatetro.openhr.impl;

import com.quatetro.openhr.HRSessionFactory;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.exception.SessionBuildException;
import com.quatetro.openhr.exception.SessionConnectionException;

import org.apache.commons.configuration.Configuration;

/**
 * Session factory returned by {@link HRSessionFactory#getFactory()}: it builds an {@link HRSessionImpl}, hands it the
 * configuration and connects it.
 */
public class HRSessionFactoryImpl extends HRSessionFactory {

	public HRSessionFactoryImpl() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IHRSession createSession(Configuration configuration) throws SessionBuildException,
	        SessionConnectionException {
		// The configuration is set before connect because connect checks it. If connect throws, no
		// unconnected session is returned.
		HRSessionImpl session = new HRSessionImpl();
		session.setConfiguration(configuration);
		// The configuration is validated by connect, which throws SessionConnectionException when it isn't valid.
		session.connect();

		return session;
	}
}
