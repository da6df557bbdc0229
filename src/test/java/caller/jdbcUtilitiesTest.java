/*
 * Runs jdbcUtilities end to end from another package. Before each test a fresh object connects to
 * PostgreSQL and recreates an empty welsazo_test table with text, integer, timestamp, date and
 * time columns. The tests then check connecting, table listing, queried values and metadata,
 * updates, batches and closing, reading failures from false or -1 results and from getErrorCode.
 */
package caller;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.welsazo.jdbcUtilities;

/**
 * calls jdbcUtilities from outside its package, as a caller does, against the local PostgreSQL
 * that .ci/postgres.sh starts (settings: PGHOST, PGPORT, PGDATABASE, PGUSER, PGPASSWORD)
 * and against the kdb+ stand-in in stubs/.
 */
class jdbcUtilitiesTest
{
	/**
	 * Each setting comes from its environment variable, falling back to a local default when that
	 * variable is unset.
	 */
	static final String HOST     = setting("PGHOST", "localhost");
	static final int    PORT     = Integer.parseInt(setting("PGPORT", "5432"));
	static final String DATABASE = setting("PGDATABASE", "welsazo");
	static final String USER     = setting("PGUSER", "welsazo");
	static final String PASSWORD = setting("PGPASSWORD", "welsazo");

	private jdbcUtilities db;

	static String setting(String name, String fallback)
	{
		String value = System.getenv(name);
		return value == null ? fallback : value;
	}

	@BeforeEach
	void connect()
	{
		db = new jdbcUtilities();
		assertTrue(db.setUrl(HOST, DATABASE, PORT, DATABASE, null, "postgresql"), db.getErrorMessage());
		assertTrue(db.getConnection(USER, PASSWORD), db.getErrorMessage());
		// A statement must exist before executeUpdate; without one it returns -1 with code 7, as
		// updatesReturnTheRowCount checks.
		assertTrue(db.getStatement());
		db.executeUpdate("drop table if exists welsazo_test");
		// Dropping first gives every test an empty table; the drop's result is ignored, while the
		// create must return 0.
		assertEquals(0, db.executeUpdate("create table welsazo_test (name text, n int, ts timestamp, d date, t time)"), db.getErrorMessage());
	}

	@AfterEach
	void close()
	{
		db.closeConnection();
		// Passing null resets the JVM default time zone, so the zone set in
		// readsRowsWithTheirTypesAndUtcTimes cannot carry into later tests.
		TimeZone.setDefault(null);
	}

	@Test
	void connectsFromAFullUrlAndReportsRefusals()
	{
		jdbcUtilities other = new jdbcUtilities();
		assertTrue(other.setUrl(null, null, 0, null, "jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE, null));
		assertTrue(other.getConnection(USER, PASSWORD), other.getErrorMessage());
		other.closeConnection();

		jdbcUtilities wrong = new jdbcUtilities();
		assertTrue(wrong.setUrl(HOST, DATABASE, PORT, DATABASE, null, "postgresql"));
		assertFalse(wrong.getConnection(USER, PASSWORD + "-wrong"));
		// A refused login returns false with code 4 and passes on the server's own message.
		assertEquals(4, wrong.getErrorCode());
		assertTrue(wrong.getErrorMessage().contains("password authentication failed"), wrong.getErrorMessage());

		assertFalse(wrong.setUrl(HOST, DATABASE, PORT, DATABASE, null, "mysql"));
		assertEquals(2, wrong.getErrorCode());
	}

	@Test
	void listsTheTablesItCreated()
	{
		assertTrue(Arrays.asList(db.getTables()).contains("welsazo_test"));
	}

	@Test
	void readsRowsWithTheirTypesAndUtcTimes()
	{
		assertEquals(1, db.executeUpdate("insert into welsazo_test values ('Lisbon', 42, '2024-03-05 06:07:08.9', '2024-03-05', '06:07:08')"));
		assertTrue(db.executeQuery("select * from welsazo_test", 0), db.getErrorMessage());
		assertEquals(5, db.getNumColumns());
		assertEquals("ts", db.getColumnName(3));
		assertEquals(Types.VARCHAR, db.getColumnType(1));
		assertEquals(Types.INTEGER, db.getColumnType(2));
		assertTrue(db.next());
		String[] row = new String[5];
		for (int i = 1; i <= 5; i++)
			row[i - 1] = db.getColumn(i);
		// Every value is a string: the timestamp with milliseconds, the date with a midnight time
		// and the time on the epoch day.
		assertArrayEquals(new String[] {"Lisbon", "42", "2024-03-05 06:07:08.900", "2024-03-05 00:00:00", "1970-01-01 06:07:08"}, row);
		assertFalse(db.next());

		// Under a zone east of UTC, the date and time columns must still read the same day and
		// hour.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));	// east of UTC: dates and times keep their day and hour
		assertTrue(db.executeQuery("select d, t from welsazo_test", 0));
		assertTrue(db.next());
		assertEquals("2024-03-05 00:00:00 1970-01-01 06:07:08", db.getColumn(1) + " " + db.getColumn(2));

		// A failing query returns false with code 11, and a negative second argument is refused
		// with code 1.
		assertFalse(db.executeQuery("select nothing from nowhere", 0));
		assertEquals(11, db.getErrorCode());
		assertFalse(db.executeQuery("select 1", -1));
		assertEquals(1, db.getErrorCode());
	}

	@Test
	void updatesReturnTheRowCount()
	{
		assertEquals(2, db.executeUpdate("insert into welsazo_test (name) values ('a'), ('b')"));

		jdbcUtilities noStatement = new jdbcUtilities();
		assertEquals(-1, noStatement.executeUpdate("delete from welsazo_test"));
		assertEquals(7, noStatement.getErrorCode());
	}

	@Test
	void batchesCommitTogetherOrRollBack()
	{
		assertTrue(db.addToBatch("insert into welsazo_test (name) values ('a')"));
		assertTrue(db.addToBatch("insert into welsazo_test (name) values ('b'), ('c')"));
		assertTrue(db.addToBatch("update welsazo_test set n = 1"));
		// 6 sums the row counts: 1 + 2 inserted rows, plus the update touching all 3.
		assertEquals(6, db.executeBatch(), db.getErrorMessage());

		assertTrue(db.addToBatch("insert into welsazo_test (name) values ('d')"));
		assertTrue(db.addToBatch("insert into nowhere values (1)"));
		// One failing statement makes the whole batch return -1 with code 9.
		assertEquals(-1, db.executeBatch());
		assertEquals(9, db.getErrorCode());
		assertEquals(1, db.executeUpdate("insert into welsazo_test (name, n) values ('e', 0)"));

		// a check deferred to the commit fails there
		db.executeUpdate("alter table welsazo_test add unique (name) deferrable initially deferred");
		assertTrue(db.addToBatch("insert into welsazo_test (name) values ('a')"));
		assertEquals(-1, db.executeBatch());
		assertEquals(9, db.getErrorCode());

		// what was not committed is lost with the connection
		db.closeConnection();
		// Only committed rows survive the reconnect: a, b and c with n = 1, and e with n = 0. That
		// gives count 4 and sum 3, so neither failed batch kept a row.
		assertTrue(db.getConnection(USER, PASSWORD));
		assertTrue(db.getStatement());
		assertTrue(db.executeQuery("select count(*), sum(n) from welsazo_test", 0));
		assertTrue(db.next());
		assertEquals("4", db.getColumn(1));
		assertEquals("3", db.getColumn(2));
	}

	@Test
	void closesTheConnection()
	{
		assertTrue(db.closeConnection());
		assertFalse(db.executeQuery("select 1", 0));
	}

	@Test
	void reachesKdbThroughItsDataSource()
	{
		jdbcUtilities kdb = new jdbcUtilities();
		assertTrue(kdb.setUrl("localhost", null, 5001, null, null, "kdb"));
		assertTrue(kdb.getConnection("q", "q"), kdb.getErrorMessage());
		assertTrue(kdb.getStatement());
		assertEquals(0, kdb.executeUpdate("create table trade (sym varchar(8), px double)"), kdb.getErrorMessage());
		assertArrayEquals(new String[] {"TRADE"}, kdb.getTables());
		kdb.closeConnection();
	}
}
