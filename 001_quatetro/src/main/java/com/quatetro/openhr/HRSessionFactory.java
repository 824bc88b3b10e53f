package com.quatetro.openhr;

import com.quatetro.openhr.exception.SessionBuildException;
import com.quatetro.openhr.exception.SessionConnectionException;
import com.quatetro.openhr.impl.HRSessionFactoryImpl;

import org.apache.commons.configuration.Configuration;

public abstract class HRSessionFactory {

	private static HRSessionFactory factory;

	protected HRSessionFactory() {
	}

	/**
	 * Get a session factory.
	 * 
	 * @return session factory.
	 */
	public static synchronized HRSessionFactory getFactory() {
		if (factory == null) {
			factory = new HRSessionFactoryImpl();
		}

		return factory;
	}

	/**
	 * Create a session using configuration entries.
	 * 
	 * @param configuration configuration.
	 * @return session.
	 * @throws SessionBuildException session build exception.
	 * @throws SessionConnectionException session connection exception.
	 */
	public abstract IHRSession createSession(Configuration configuration) throws SessionBuildException,
	        SessionConnectionException;
}
