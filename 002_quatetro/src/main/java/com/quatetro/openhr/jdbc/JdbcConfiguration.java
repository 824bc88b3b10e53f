/*
 * Mutable holder of the four JDBC connection settings, filled through the setters and read back
 * unchanged by the getters; each field is null until set.
 */
package com.quatetro.openhr.jdbc;

/**
 * JDBC settings of the design database: driver class, URL and credentials.
 */
public class JdbcConfiguration
{
	private String driver;

	private String url;

	private String user;

	/**
	 * Held and returned as plain text.
	 */
	private String password;

	public String getDriver()
	{
		return driver;
	}

	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
