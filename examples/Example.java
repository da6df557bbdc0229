import java.util.Arrays;

import com.welsazo.jdbcUtilities;

/**
 * @brief Example.java : connects through jdbcUtilities, lists the tables,
 *	runs one query and prints its rows as column name = value.
 *
 *	java -cp "target/classes:target/dependency/*" examples/Example.java VENDOR HOST PORT DATABASE USER PASSWORD QUERY [JDBC_URL]
 */

public class Example
{
	public static void main(String[] args)
	{
		// Seven arguments are required and an eighth, a full JDBC url, is optional. Usage errors
		// exit with status 2 and database failures with status 1.
		if (args.length < 7)
		{
			System.err.println("usage: Example VENDOR HOST PORT DATABASE USER PASSWORD QUERY [JDBC_URL]");
			System.exit(2);
		}
		String vendor = args[0];
		// mssql and teradata take the database by name, the others as the instance (SID)
		String instance = (vendor.equals("mssql") || vendor.equals("teradata")) ? null : args[3];
		jdbcUtilities db = new jdbcUtilities();

		// A port that is not a number makes parseInt throw here, before any connection is tried.
		if (!db.setUrl(args[1], args[3], Integer.parseInt(args[2]), instance, args.length > 7 ? args[7] : null, vendor))
			fail(db);
		if (!db.getConnection(args[4], args[5]))
			fail(db);
		System.out.println("tables: " + Arrays.toString(db.getTables()));
		if (!db.executeQuery(args[6], 0))
			fail(db);
		while (db.next())
		{
			String row = "";
			// Columns are numbered from 1, as in JDBC.
			for (int i = 1; i <= db.getNumColumns(); i++)
				row += (i > 1 ? ", " : "") + db.getColumnName(i) + " = " + db.getColumn(i);
			System.out.println(row);
		}
		db.closeConnection();
	}

	private static void fail(jdbcUtilities db)
	{
		System.out.println("error " + db.getErrorCode() + ": " + db.getErrorMessage());
		System.exit(1);
	}
}  // end class
