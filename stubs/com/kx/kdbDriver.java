/*
 * Stand-in for a kdb+ server and Kx's jdbc driver, which no registry serves: a java.sql.Driver
 * for jdbc:q:HOST:PORT urls that hands each connection on to an in-memory HSQLDB database
 * named after HOST and PORT.
 */
package com.kx;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class kdbDriver implements Driver
{
	private final static String KDB_prefix = "jdbc:q:";

	static
	{
		try
		{
			DriverManager.registerDriver(new kdbDriver());
		} catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String hostPort = url.substring(KDB_prefix.length());
		return DriverManager.getConnection("jdbc:hsqldb:mem:" + hostPort.replace(':', '_'), info);
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(KDB_prefix);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("kdbDriver has no parent logger");
	}
}  // end class
