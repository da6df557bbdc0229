package com.welsazo;

import com.ibm.db2.jcc.DB2SimpleDataSource;
import com.kx.kdbDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.teradata.jdbc.TeraDataSource;
import com.sybase.jdbc3.jdbc.SybDataSource;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * @brief vendorDataSource.java
 *
 *	vendor specific methods to set up the data source
 *	used to get database connectivity.
 */

public class vendorDataSource
{

	/**
	 * The cast must match the class getDataSource built from the URL's class name; a mismatch
	 * throws and returns false with no detail. A vendor with no branch returns true and leaves the
	 * data source unconfigured.
	 */
	public static boolean setVendorParameters(DataSource client, jdbcUrl url)
	{
		try
		{
			if (url.getVendor().equals("microsoft")) msDS((SQLServerDataSource)client, url);
			if (url.getVendor().equals("oracle"))    oracleDS((OracleDataSource)client, url);
			if (url.getVendor().equals("sybase"))    sybaseDS((SybDataSource)client, url);
			if (url.getVendor().equals("ibm"))		 db2DS((DB2SimpleDataSource)client, url);
			if (url.getVendor().equals("teradata"))	 teradataDS((TeraDataSource)client, url);
			if (url.getVendor().equals("kx"))			 kdbDS((kdbDataSource)client, url);
			if (url.getVendor().equals("postgresql"))postgresDS((PGSimpleDataSource)client, url);
		} 
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	// set up a SQLServerDataSource
	// with the passed database descriptors.
	private static void msDS(SQLServerDataSource msdb, jdbcUrl url)
	{
		msdb.setServerName(url.getHost());
		msdb.setPortNumber(url.getPort());
		msdb.setDatabaseName(url.getDatabase());
	}

	// set up a com.sybase.jdbc3.jdbc.SybDataSource
	// with the passed data source descriptions..
	private static void sybaseDS(SybDataSource sybdb, jdbcUrl url) throws SQLException
	{
		sybdb.setServerName(url.getHost());
		sybdb.setPortNumber(url.getPort());
		// Sybase, db2 and postgresql take the database name from the instance; microsoft and
		// teradata use getDatabase.
		sybdb.setDatabaseName(url.getInstance());
		
		// use utf8 as the connection charset
		Properties prop = new Properties();
		prop.setProperty("charset", "utf8");
		sybdb.setConnectionProperties(prop);
		
	}
	
	
	private static void db2DS(DB2SimpleDataSource db2db, jdbcUrl url)
	{
		db2db.setServerName(url.getHost());
		db2db.setPortNumber(url.getPort());
		db2db.setDatabaseName(url.getInstance());
		// Type 4 connects over the network with no native client.
		db2db.setDriverType(4);	// type 4 driver
	}
	
	private static void teradataDS(TeraDataSource teradb, jdbcUrl url)
	{
		teradb.setDSName(url.getHost());// the host is used as the data source name
		// The port goes in as a string.
		teradb.setDBS_PORT(Integer.toString(url.getPort()));
		teradb.setDATABASE(url.getDatabase());
	}
	
	private static void kdbDS(kdbDataSource kdbdb, jdbcUrl url)
	{
		// kx and oracle are configured from the full URL rather than host and port.
		kdbdb.setURL(url.getUrl());
	}
	
	
		
	private static void oracleDS(OracleDataSource oradb, jdbcUrl url)
	{
		oradb.setURL(url.getUrl());
	}
	
	private static void postgresDS(PGSimpleDataSource postgresdb, jdbcUrl url)
	{
		postgresdb.setServerName(url.getHost());
		postgresdb.setPortNumber(url.getPort());
		postgresdb.setDatabaseName(url.getInstance());
	}
	
}  // end class
