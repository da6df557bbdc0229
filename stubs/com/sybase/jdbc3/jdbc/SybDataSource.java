/*
 * Stand-in for Sybase jConnect's com.sybase.jdbc3.jdbc.SybDataSource, which no registry serves:
 * only what vendorDataSource calls, handed on to jTDS speaking Sybase's protocol.
 */
package com.sybase.jdbc3.jdbc;

import java.util.Properties;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

public class SybDataSource extends JtdsDataSource
{
	public SybDataSource()
	{
		setServerType(2);	// 2: Sybase
	}

	public void setConnectionProperties(Properties prop)
	{
		setCharset(prop.getProperty("charset"));
	}
}  // end class
