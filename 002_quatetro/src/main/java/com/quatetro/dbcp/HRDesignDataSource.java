package com.quatetro.dbcp;

import com.quatetro.sql.DatabaseType;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Wraps a data source for SQL written against the HR design tables: in the SQL given to
 * <code>prepareStatement</code>, <code>prepareCall</code> and <code>nativeSQL</code> of its
 * connections, the table prefix <code>$$</code> (e.g. <code>$$BX10</code>) is replaced by the
 * table root of the session.
 */
public class HRDesignDataSource implements DataSource {

	private static final String TABLE_PREFIX = "$$";

	private final DataSource dataSource;

	private final String tableRoot;

	public HRDesignDataSource(DataSource dataSource, String tableRoot, DatabaseType databaseType) {
		this.dataSource = dataSource;
		this.tableRoot = tableRoot;
	}

	/**
	 * Returns the SQL with its table prefixes replaced by the table root.
	 */
	private String translate(String sql) {
		// Every occurrence is replaced, including any inside string literals. With the root "ABC",
		// "select * from $$BX10" becomes "select * from ABCBX10".
		return sql.replace(TABLE_PREFIX, tableRoot);
	}

	public Connection getConnection() throws SQLException {
		return wrap(dataSource.getConnection());
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return wrap(dataSource.getConnection(username, password));
	}

	private Connection wrap(final Connection connection) {
		// Only these three Connection methods see translated SQL. SQL given later to a Statement,
		// for example createStatement().executeQuery(sql), goes through unchanged.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String name = method.getName();
						// args is null for methods without parameters.
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (name.equals("prepareStatement") || name.equals("prepareCall")
										|| name.equals("nativeSQL"))) {
							// Changed in place in the argument array before the call goes to the
							// real connection.
							args[0] = translate((String) args[0]);
						}
						try {
							return method.invoke(connection, args);
						} catch (InvocationTargetException e) {
							// Rethrows the real connection's own exception, so callers get its
							// SQLException instead of a reflective wrapper.
							throw e.getCause();
						}
					}
				});
	}

	public PrintWriter getLogWriter() throws SQLException {
		return dataSource.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		dataSource.setLogWriter(out);
	}

	public int getLoginTimeout() throws SQLException {
		return dataSource.getLoginTimeout();
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		dataSource.setLoginTimeout(seconds);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return dataSource.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// This wrapper answers for its own types; everything else is asked of the wrapped source.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return dataSource.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || dataSource.isWrapperFor(iface);
	}
}
