package com.quatetro.dbcp;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A data source that opens a new connection through the given JDBC driver on every call, with
 * no pool.
 */
public class DriverBasedDataSource implements DataSource {

	private final Driver driver;

	private final String url;

	private final Properties properties;

	private PrintWriter logWriter;

	private int loginTimeout;

	/**
	 * @param properties the connection properties, usually "user" and "password"
	 */
	public DriverBasedDataSource(Driver driver, String url, Properties properties) {
		this.driver = driver;
		this.url = url;
		this.properties = properties;
	}

	public Connection getConnection() throws SQLException {
		return connect(properties);
	}

	public Connection getConnection(String username, String password) throws SQLException {
		// A copy, so the user and password of one call never end up in the shared properties.
		// Properties rejects a null username or password with NullPointerException.
		Properties withUser = new Properties();
		withUser.putAll(properties);
		withUser.setProperty("user", username);
		withUser.setProperty("password", password);
		return connect(withUser);
	}

	private Connection connect(Properties info) throws SQLException {
		Connection connection = driver.connect(url, info);
		// a driver answers null to a URL that is not its own
		if (connection == null) {
			throw new SQLException("The driver " + driver.getClass().getName() + " does not accept the URL " + url);
		}
		return connection;
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter(PrintWriter out) {
		this.logWriter = out;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	/**
	 * Both the log writer and the login timeout are only stored; connect uses neither.
	 */
	public void setLoginTimeout(int seconds) {
		this.loginTimeout = seconds;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself unwraps; the driver and its connections are not reached.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
