package com.quatetro.openhr.jdbc;

import com.quatetro.dbcp.DriverBasedDataSource;
import com.quatetro.dbcp.HRDesignDataSource;
import com.quatetro.openhr.HRFeature;
import com.quatetro.openhr.IHRSession;
import com.quatetro.openhr.topology.IJdbcConnector;
import com.quatetro.openhr.topology.ISystemTopology;
import com.quatetro.sql.DatabaseType;

import java.sql.Driver;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class JdbcHelper
{

	private static final class SimpleDataSourceFactory implements DataSourceFactory
	{

		public DataSource createDataSource(JdbcConfiguration conf) throws JdbcException
		{
			Class<?> clazz;

			try
			{
				clazz = Class.forName(conf.getDriver());
			} catch (ClassNotFoundException e)
			{
				throw new JdbcException("Unable to load JDBC Driver class", e);
			}

			Driver driver;

			try
			{
				// Class.newInstance needs an accessible no-argument constructor on the driver
				// class.
				driver = (Driver) clazz.newInstance();
			} catch (InstantiationException e)
			{
				throw new JdbcException("Unable to instantiate JDBC Driver", e);
			} catch (IllegalAccessException e)
			{
				throw new JdbcException("Unable to access JDBC Driver's constructor", e);
			}

			Properties properties = new Properties();
			// Properties.setProperty rejects a null value, so a null user or password from the
			// configuration fails here.
			properties.setProperty("user", conf.getUser());
			properties.setProperty("password", conf.getPassword());

			return new DriverBasedDataSource(driver, conf.getUrl(), properties);
		}
	}

	private final IHRSession session;

	private final String profile;

	public JdbcHelper(IHRSession session)
	{
		Validate.notNull(session, "The given session is null");

		this.session = session;
		this.profile = null;
	}

	/**
	 * This constructor requires the JDBC_PROFILES feature on the session, otherwise it throws
	 * UnsupportedOperationException; the profile name must be non-blank.
	 */
	public JdbcHelper(IHRSession session, String profile)
	{
		Validate.notNull(session, "The given session is null");
		Validate.isTrue(!StringUtils.isBlank(profile), "The given JDBC profile <" + profile + "> is blank");

		if (!session.isFeatureInstalled(HRFeature.JDBC_PROFILES))
		{
			throw new UnsupportedOperationException(
					"Invalid constructor called. The fix 'JDBC_PROFILES' isn't installed on the remote HR Access environment");
		}

		this.session = session;
		this.profile = profile;
	}

	/**
	 * Cette methode permet de recuperer les informations du Jdbc Connector,
	 * pour pouvoir par la suite gerer soit meme la creation de la bdd.
	 * Donc l'utilisateur peut creer sa base de donnees sans avoir a demander
	 * a OPEN HR.
	 * 
	 * @return la configuration JDBC
	 * @throws JdbcException
	 */

	public JdbcConfiguration getConfiguration() throws JdbcException
	{

		ISystemTopology aTopology;
		try
		{
			aTopology = session.getSystemTopology();
		} catch (Exception e)
		{
			throw new JdbcException("Unable to retrieve the system topology", e);
		}
		IJdbcConnector anJdbcConnector = aTopology.getEnvironment().getDesignServerFunction()
				.getJdbcConnector();
		JdbcConfiguration aConfiguration = new JdbcConfiguration();
		aConfiguration.setDriver(anJdbcConnector.getDriverClass());
		aConfiguration.setUrl(anJdbcConnector.getURL());

		String password;
		String user;

		// Without the JDBC_PROFILES feature the connector's own credentials are used; with it, the
		// named profile or else the default profile supplies them.
		if (session.isFeatureInstalled(HRFeature.JDBC_PROFILES))
		{
			if (profile != null)
			{
				IJdbcConnector.Profile namedProfile = anJdbcConnector.getProfile(profile);

				// An unknown profile name fails here rather than falling back to the default
				// profile.
				if (namedProfile == null)
				{
					throw new JdbcException("The named profile <" + profile + "> doesn't exist");
				}

				password = namedProfile.getPassword();
				user = namedProfile.getUser();
			} else
			{
				password = anJdbcConnector.getDefaultProfile().getPassword();
				user = anJdbcConnector.getDefaultProfile().getUser();
			}
		} else
		{
			password = anJdbcConnector.getPassword();
			user = anJdbcConnector.getUser();
		}

		aConfiguration.setPassword(password);
		aConfiguration.setUser(user);

		return aConfiguration;
	}

	/**
	 * Permet de creer la dataSource en utilisant le {@code SimpleDataSourceFactory}.
	 * 
	 * @return la data source
	 * @throws JdbcException
	 */
	public DataSource createDataSource() throws JdbcException
	{
		return createDataSource(new SimpleDataSourceFactory());
	}

	/**
	 * Donc, pour creerer la data Source, il faudra d'abors faire appel a la
	 * methode getConfiguration() pour ensuite pouvoir creer la data Source.
	 * Dans cette methode, il va etre possible de creer une implementation de la
	 * classe DataSourceFactory, a fin de gerer soit meme la creation de la data
	 * Source
	 * 
	 * @param factory
	 *            la fabrique de data source
	 * @return la data source
	 * @throws JdbcException
	 */
	public DataSource createDataSource(DataSourceFactory factory) throws JdbcException
	{
		Validate.notNull(factory, "The given factory is null");

		// The configuration is resolved anew on each call, so topology or profile changes are
		// picked up per data source.
		return wrap(factory.createDataSource(getConfiguration()));
	}

	private DataSource wrap(DataSource dataSource) throws JdbcException
	{
		Validate.notNull(dataSource, "The given data source is null");

		// An HRDesignDataSource returned by the factory is passed through as is, so it is not
		// wrapped twice; any other source gets the session's table prefix and database type.
		if (dataSource instanceof HRDesignDataSource)
		{
			return dataSource;
		} else
		{
			final String tableRoot = session.getDatabaseTablePrefix();

			return new HRDesignDataSource(dataSource, tableRoot, DatabaseType.byValue(session.getDatabase()
					.getTypeAsChar()));
		}
	}

	public final IHRSession getSession()
	{
		return session;
	}

}
