/*
 * Builds JDBC data sources for the database behind an HR session. getConfiguration reads the
 * driver class and URL from the design server's JDBC connector in the session's system topology,
 * then takes credentials from a named profile, the default profile or the connector itself.
 * createDataSource passes that configuration to a factory, which by default loads the driver by
 * reflection. It then wraps the result in an HRDesignDataSource that carries the session's table
 * prefix and database type.
 */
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

public class JdbcHelper {

    /**
     * Default factory: loads the configured driver class, creates it through its no-argument
     * constructor and passes user and password as connection properties.
     */
    private static final class SimpleDataSourceFactory implements DataSourceFactory {

        @Override
        public DataSource createDataSource(JdbcConfiguration config) throws JdbcException {
            Class<?> driverClass;

            try {
                driverClass = Class.forName(config.getDriver());
            }
            catch (ClassNotFoundException e) {
                throw new JdbcException("Unable to load JDBC Driver class", e);
            }

            Driver driver;

            try {
                // A class that is not a java.sql.Driver fails this cast with ClassCastException,
                // not JdbcException.
                driver = (Driver) driverClass.newInstance();
            }
            catch (InstantiationException instex) {
                throw new JdbcException("Unable to instantiate JDBC Driver", instex);
            }
            catch (IllegalAccessException illaccess) {
                throw new JdbcException("Unable to access JDBC Driver's constructor", illaccess);
            }

            Properties props = new Properties();
            // Properties rejects null values, so a null user or password throws
            // NullPointerException here.
            props.setProperty("user", config.getUser());
            props.setProperty("password", config.getPassword());

            DriverBasedDataSource ds = new DriverBasedDataSource(driver, config.getUrl(), props);

            return ds;
        }

    }

    private final IHRSession session;
    private final String profile;

    public JdbcHelper(IHRSession session) {
        Validate.notNull(session, "The given session is null");

        this.session = session;
        // A null profile makes getConfiguration use the default profile, or the connector's own
        // credentials when profiles are not supported.
        profile = null;
    }

    public JdbcHelper(IHRSession session, String profile) {
        Validate.notNull(session, "The given session is null");
        Validate.isTrue(!StringUtils.isBlank(profile), "The given JDBC profile <" + profile + "> is blank");

        // Checked at construction, so a non-null profile always implies the JDBC_PROFILES feature
        // is installed.
        if (!session.isFeatureInstalled(HRFeature.JDBC_PROFILES)) {
            throw new UnsupportedOperationException("Invalid constructor called. The fix 'JDBC_PROFILES' isn't installed on the remote HR Access environment");
        }

        this.session = session;
        this.profile = profile;


    }

    public JdbcConfiguration getConfiguration() throws JdbcException {
        ISystemTopology topology;

        try {
            topology = session.getSystemTopology();
        }
        catch (Exception e) {
            throw new JdbcException("Unable to retrieve the system topology", e);
        }

        IJdbcConnector connector = topology.getEnvironment().getDesignServerFunction().getJdbcConnector();

        JdbcConfiguration config = new JdbcConfiguration();
        config.setDriver(connector.getDriverClass());
        config.setUrl(connector.getURL());

        String password;
        String user;

        // With profiles installed, a named profile wins over the default one; without them, the
        // connector's own user and password are used.
        if (session.isFeatureInstalled(HRFeature.JDBC_PROFILES)) {
            if (profile != null) {
                IJdbcConnector.Profile prf = connector.getProfile(profile);

                // An unknown profile name stops here instead of passing null credentials on.
                if (prf == null) {
                    throw new JdbcException("The named profile <" + profile + "> doesn't exist");
                }

                password = prf.getPassword();
                user = prf.getUser();
            }
            else {
                password = connector.getDefaultProfile().getPassword();
                user = connector.getDefaultProfile().getUser();
            }
        }
        else {
            password = connector.getPassword();
            user = connector.getUser();
        }

        config.setPassword(password);
        config.setUser(user);

        return config;
    }

    public DataSource createDataSource() throws JdbcException {
        return createDataSource(new SimpleDataSourceFactory());
    }

    public DataSource createDataSource(DataSourceFactory factory) throws JdbcException {
        Validate.notNull(factory, "The given factory is null");
        // The configuration is read again from the topology on each call.
        return wrap(factory.createDataSource(getConfiguration()));
    }

    private DataSource wrap(DataSource ds) throws JdbcException {
        Validate.notNull(ds, "The given data source is null");

        // Keeps a factory that already returns an HRDesignDataSource from being wrapped twice.
        if (ds instanceof HRDesignDataSource) {
            return ds;
        }

        String tableRoot = session.getDatabaseTablePrefix();

        // The database type is looked up from the session database's type character.
        return new HRDesignDataSource(ds, tableRoot, DatabaseType.byValue(session.getDatabase().getTypeAsChar()));
    }

    public final IHRSession getSession() {
        return session;
    }

}
