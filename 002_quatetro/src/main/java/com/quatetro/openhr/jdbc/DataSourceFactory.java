/*
 * Turns a JdbcConfiguration into a DataSource, which JdbcHelper then wraps for HR table access.
 */
package com.quatetro.openhr.jdbc;

import javax.sql.DataSource;

public interface DataSourceFactory
{
	/**
	 * Must not return null, since JdbcHelper rejects a null data source.
	 */
	DataSource createDataSource(JdbcConfiguration conf) throws JdbcException;
}
