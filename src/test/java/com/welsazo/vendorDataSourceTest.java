/*
 * Checks vendorDataSource.setVendorParameters against the drivers' own DataSource classes. For
 * each one, a jdbcUrl is applied and the resulting server, port and database settings are read
 * back. The jdbcUrl is built from parts, or for PostgreSQL parsed from a url. A final call expects
 * false when the DataSource does not match the url's vendor.
 */
package com.welsazo;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.db2.jcc.DB2SimpleDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.teradata.jdbc.TeraDataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

class vendorDataSourceTest
{
	@Test
	void setsUpEachServedDriversDataSource() throws Exception
	{
		SQLServerDataSource ms = new SQLServerDataSource();
		assertTrue(vendorDataSource.setVendorParameters(ms, new jdbcUrl(null, "mssql", "db1", 1433, null, "sales")));
		assertEquals("db1", ms.getServerName());
		assertEquals(1433, ms.getPortNumber());
		assertEquals("sales", ms.getDatabaseName());

		OracleDataSource ora = new OracleDataSource();
		assertTrue(vendorDataSource.setVendorParameters(ora, new jdbcUrl(null, "oracle", "db1", 1521, "XE", null)));
		// Oracle's DataSource is configured through the full url rather than through separate
		// fields.
		assertEquals("jdbc:oracle:thin:@db1:1521:XE", ora.getURL());

		DB2SimpleDataSource db2 = new DB2SimpleDataSource();
		assertTrue(vendorDataSource.setVendorParameters(db2, new jdbcUrl(null, "db2", "db1", 50000, "sales", null)));
		assertEquals("db1", db2.getServerName());
		assertEquals(50000, db2.getPortNumber());
		assertEquals("sales", db2.getDatabaseName());
		// DB2 is also switched to driver type 4.
		assertEquals(4, db2.getDriverType());

		TeraDataSource tera = new TeraDataSource();
		assertTrue(vendorDataSource.setVendorParameters(tera, new jdbcUrl(null, "teradata", "db1", 1025, null, "sales")));
		assertEquals("db1", tera.getDSName());
		// Teradata takes the host as its DS name and the port as a string.
		assertEquals("1025", tera.getDBS_PORT());
		assertEquals("sales", tera.getDATABASE());

		PGSimpleDataSource pg = new PGSimpleDataSource();
		assertTrue(vendorDataSource.setVendorParameters(pg, new jdbcUrl("jdbc:postgresql://db1:5432/sales", null, null, 0, null, null)));
		assertEquals("db1", pg.getServerNames()[0]);
		assertEquals(5432, pg.getPortNumbers()[0]);
		assertEquals("sales", pg.getDatabaseName());

		// another vendor's DataSource is refused
		assertFalse(vendorDataSource.setVendorParameters(new PGSimpleDataSource(), new jdbcUrl(null, "mssql", "db1", 1433, null, "sales")));
	}
}
