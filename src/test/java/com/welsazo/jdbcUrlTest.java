/*
 * Checks jdbcUrl's two paths from inside its package. When the url argument is null, it builds
 * from vendor, host, port, instance and database. When a url is given, it parses that url and
 * ignores the other arguments. Each table row is checked for the resulting url, vendor name and
 * DataSource class name, and for parsed urls also the recovered host, port, instance and database.
 * Error messages for unbuildable or unknown input are compared word for word.
 */
package com.welsazo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class jdbcUrlTest
{
	@Test
	void buildsEachVendorsUrl()
	{
		// For mssql the instance becomes a backslash suffix of the host and the database a
		// databaseName property. Postgresql takes its path from either instance or database, and
		// kdb uses neither.
		String[][] cases = {
			// vendor, instance, database, url, vendor name, DataSource class
			{"oracle", "XE", null, "jdbc:oracle:thin:@db1:1521:XE", "oracle", "oracle.jdbc.pool.OracleDataSource"},
			{"mssql", "inst", "sales", "jdbc:microsoft:sqlserver://db1\\inst:1521;databaseName=sales;responseBuffering=adaptive", "microsoft", "com.microsoft.sqlserver.jdbc.SQLServerDataSource"},
			{"mssql", null, null, "jdbc:microsoft:sqlserver://db1:1521;responseBuffering=adaptive", "microsoft", "com.microsoft.sqlserver.jdbc.SQLServerDataSource"},
			{"sybase", "sales", null, "jdbc:sybase:Tds:db1:1521/sales", "sybase", "com.sybase.jdbc3.jdbc.SybDataSource"},
			{"netezza", "sales", null, "jdbc:netezza://db1:1521/sales", "netezza", "org.netezza.jdbc3.Jdbc3PoolingDataSource"},
			{"teradata", null, "sales", "jdbc:teradata://db1/DBS_PORT=1521,DATABASE=sales", "teradata", "com.teradata.jdbc.TeraDataSource"},
			{"db2", "sales", null, "jdbc:db2://db1:1521/sales", "ibm", "com.ibm.db2.jcc.DB2SimpleDataSource"},
			{"kdb", null, null, "jdbc:q:db1:1521", "kx", "com.kx.kdbDataSource"},
			{"postgresql", "sales", null, "jdbc:postgresql://db1:1521/sales", "postgresql", "org.postgresql.ds.PGSimpleDataSource"},
			{"postgresql", null, "sales", "jdbc:postgresql://db1:1521/sales", "postgresql", "org.postgresql.ds.PGSimpleDataSource"},
		};
		for (String[] c : cases)
		{
			// Constructor arguments are url, vendor key, host, port, instance and database; a null
			// url selects building.
			jdbcUrl url = new jdbcUrl(null, c[0], "db1", 1521, c[1], c[2]);
			assertFalse(url.hasError(), c[0]);
			assertEquals(c[3], url.getUrl());
			assertEquals(c[4], url.getVendor());
			assertEquals(c[5], url.getJdbcClass());
		}
	}

	@Test
	void reportsWhatItCannotBuild()
	{
		// Oracle needs an instance and teradata refuses one, so these cases fail while the url is
		// built.
		String[][] cases = {
			// vendor, instance, database, error
			{"mysql", "sales", null, "buildUrl(): unsupported database type: mysql"},
			{"oracle", null, null, "buildOracleURL(): for Oracle the instance name (SID) must not be empty"},
			{"teradata", "inst", "sales", "buildTeradataURL(): teradata jdbc does not support a specified instance."},
		};
		for (String[] c : cases)
		{
			jdbcUrl url = new jdbcUrl("", c[0], "db1", 1521, c[1], c[2]);
			assertTrue(url.hasError(), c[0]);
			assertEquals(c[3], url.getErrorMessage());
		}
	}

	@Test
	void parsesEachVendorsUrl()
	{
		// Host and port are expected back only for some formats: for the q and oracle urls the
		// host stays null and the port -1. For postgresql, sybase, db2 and netezza the path is
		// read as the instance, not the database.
		String[][] cases = {
			// url, vendor name, DataSource class, host, port, instance, database
			{"jdbc:microsoft:sqlserver://db1:1433;databaseName=sales;responseBuffering=adaptive", "microsoft", "com.microsoft.sqlserver.jdbc.SQLServerDataSource", "db1", "1433", null, "sales"},
			{"jdbc:microsoft:sqlserver://db1:1433", "microsoft", "com.microsoft.sqlserver.jdbc.SQLServerDataSource", "db1", "1433", null, null},
			{"jdbc:teradata://db1/DBS_PORT=1025,DATABASE=sales", "teradata", "com.teradata.jdbc.TeraDataSource", "db1", "1025", null, "sales"},
			{"jdbc:postgresql://db1:5432/sales", "postgresql", "org.postgresql.ds.PGSimpleDataSource", "db1", "5432", "sales", null},
			{"jdbc:postgresql://db1:5432", "postgresql", "org.postgresql.ds.PGSimpleDataSource", "db1", "5432", null, null},
			{"jdbc:sybase:Tds:db1:5000/sales", "sybase", "com.sybase.jdbc3.jdbc.SybDataSource", "db1", "5000", "sales", null},
			{"jdbc:db2://db1:50000/sales", "ibm", "com.ibm.db2.jcc.DB2SimpleDataSource", "db1", "50000", "sales", null},
			{"jdbc:netezza://db1:5480/sales", "netezza", "org.netezza.jdbc3.Jdbc3PoolingDataSource", "db1", "5480", "sales", null},
			{"jdbc:q:DB1:5001", "kx", "com.kx.kdbDataSource", null, "-1", null, null},
			{"jdbc:oracle:thin:@db1:1521:XE", "oracle", "oracle.jdbc.pool.OracleDataSource", null, "-1", null, null},
		};
		for (String[] c : cases)
		{
			// The vendor, host, port and names passed here differ from every url, so matching
			// results show that a given url overrides them.
			jdbcUrl url = new jdbcUrl(c[0], "ignored", "other", 1, "other", "other");
			assertFalse(url.hasError(), c[0]);
			assertEquals(c[0], url.getUrl());
			assertEquals(c[1], url.getVendor(), c[0]);
			assertEquals(c[2], url.getJdbcClass(), c[0]);
			assertEquals(c[3], url.getHost(), c[0]);
			assertEquals(Integer.parseInt(c[4]), url.getPort(), c[0]);
			assertEquals(c[5], url.getInstance(), c[0]);
			assertEquals(c[6], url.getDatabase(), c[0]);
		}

		// A url that no parser recognises is an error even though the vendor argument names a
		// supported vendor.
		jdbcUrl unknown = new jdbcUrl("jdbc:mysql://db1:3306/sales", "postgresql", "db1", 3306, "sales", null);
		assertTrue(unknown.hasError());
		assertEquals("parseUrl() failed on url: jdbc:mysql://db1:3306/sales", unknown.getErrorMessage());
	}
}
