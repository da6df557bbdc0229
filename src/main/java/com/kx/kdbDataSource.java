/*
 * Adapts the DriverManager to the DataSource interface for kdb+ urls. The only state is the url
 * given to setURL, and both getConnection methods pass it to DriverManager, so the connection
 * comes from whichever registered driver accepts that url. setURL must be called first, since
 * DriverManager throws SQLException for a null url.
 */
package com.kx;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * @brief kdbDataSource.java
 *
 *	a DataSource for kdb+ (jdbc:q:host:port urls): the connection
 *	is handed on to the kdb+ jdbc driver found by the DriverManager.
 */

public class kdbDataSource implements DataSource
{
	private String _url = null;

	public void setURL(String url)
	{
		_url = url;
	}

	public Connection getConnection(String user, String password) throws SQLException
	{
		return DriverManager.getConnection(_url, user, password);
	}

	public Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(_url);
	}

	public PrintWriter getLogWriter()
	{
		return DriverManager.getLogWriter();
	}

	/**
	 * The log writer and login timeout are DriverManager's JVM-wide settings, so changing them
	 * here affects every DriverManager connection, not only this object's.
	 */
	public void setLogWriter(PrintWriter out)
	{
		DriverManager.setLogWriter(out);
	}

	public int getLoginTimeout()
	{
		return DriverManager.getLoginTimeout();
	}

	public void setLoginTimeout(int seconds)
	{
		DriverManager.setLoginTimeout(seconds);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("kdbDataSource has no parent logger");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("kdbDataSource does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}
}  // end class
