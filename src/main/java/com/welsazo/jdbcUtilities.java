/*
 * Wraps a single JDBC connection, statement and result set behind methods that return status
 * values instead of throwing, recording failures in an error code and message read via
 * getErrorCode and getErrorMessage. Callers set the target with setUrl, connect with
 * getConnection, then run queries with executeQuery and read rows with next and getColumn, or send
 * writes with executeUpdate or addToBatch plus executeBatch. The instance holds one live
 * connection, statement and result set, so each new query or statement releases the previous one.
 * Table listing chooses a vendor-specific catalog query or JDBC metadata and drops that vendor's
 * system schemas or tables.
 */
package com.welsazo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * @brief jdbcUtilities.java : Used to facilitate some basic 
 * 		              JDBC operations like: 
 *							create and destroy a connection
 *							execute a query
 *							get a column of data 
 *							etc 
 */

public class jdbcUtilities
{
	/**
	 * Mirrors the connection's auto-commit mode so setAutoCommit can skip calls that would not
	 * change it; starts false.
	 */
	private boolean       _autoCommitState = false;
	private int           _errorCode       = 0;
	private String        _errorMessage    = null;
	private Connection    _conn            = null;
	private Statement     _stmt            = null;
	private ResultSet     _rs              = null;
	private ResultSetMetaData _md          = null;
	private DataSource    _dataSource      = null;
	private jdbcUrl       _url             = null;
	/**
	 * SQL type codes of the current result set, captured by executeQuery; index 0 holds column 1.
	 */
	private Vector<Integer>	  _rsTypes     = null;
	
	
	/**
	 * Error codes stored in _errorCode; clearError resets them to E_NOERROR at the start of most
	 * public calls, so a code describes only the latest call.
	 */
	private static final int E_NOERROR      = 0;
	private static final int E_WARNING      = 1;
	private static final int E_URL          = 2;
	private static final int E_NOCLASS      = 3;
	private static final int E_NOCONN       = 4;
	private static final int E_NOSTMT       = 5;
	private static final int E_NOMETA       = 6;
	private static final int E_BADUPDATE    = 7;
	private static final int E_BADBATCHADD  = 8;
	private static final int E_BADBATCHEX   = 9;
	private static final int E_BADGETCOL    = 10;
	private static final int E_EXQUERY	= 11;
	
	/**
	 * Exclusion sets consulted only by the table-listing helpers; they are filled once in the
	 * static block below.
	 */
	private static final Set<String> msSchemas = new HashSet<String>();
	private static final Set<String> msTables = new HashSet<String>();
	private static final Set<String> ibmSchemas = new HashSet<String>();
	private static final Set<String> oraTablePrefix = new HashSet<String>();
	private static final Set<String> teraDatabases = new HashSet<String>();
	
	static
	{
		// populate a set of schemas used by db2
		ibmSchemas.add("SYSIBM");
		ibmSchemas.add("SYSCAT");
		ibmSchemas.add("SYSSTAT");
		ibmSchemas.add("SYSTOOLS");
		ibmSchemas.add("SYSIBMADM");
		
		// populate some ms-sqlserver schemas which should be excluded.
		msSchemas.add("INFORMATION_SCHEMA");
		msSchemas.add("sys");
		msTables.add("dtproperties");
		
		// populate some oracle prefixes which should be excluded
		oraTablePrefix.add("MVIEW$");
		// Matched with startsWith, so each entry excludes every table whose name begins with it,
		// for example any name starting with HELP.
		oraTablePrefix.add("AQ$");
		oraTablePrefix.add("OL$");
		oraTablePrefix.add("DEF$");
		oraTablePrefix.add("LOGSTDBY$");
		oraTablePrefix.add("REPCAT$");
		oraTablePrefix.add("LOGMNR_");
		oraTablePrefix.add("LOGMNRC_");
		oraTablePrefix.add("LOGMNRP_");
		oraTablePrefix.add("LOGMNRT_");
		oraTablePrefix.add("SQLPLUS_");
		oraTablePrefix.add("HELP");
		
		// populate some additional teradata databases which should be excluded
		teraDatabases.add("DBC");
		teraDatabases.add("Sys_Calendar");
		teraDatabases.add("SystemFe");
		teraDatabases.add("SYSLIB");
		teraDatabases.add("SysAdmin");
		teraDatabases.add("SQLJ");
		teraDatabases.add("SYSUDTLIB");
	}
	// constructor
	public jdbcUtilities()
	{
		_dataSource = null;
		_autoCommitState= false;
	}

	public boolean setUrl(String host, 
			      String database,
			      int port, 	
			      String instance, 
			      String extra, 
			      String vendor) 
	{
		clearError();
		// setUrl must run before getConnection, getTables, getVendor or getUrl, since they all
		// dereference _url.
		_url = new jdbcUrl(extra,vendor,host,port,instance,database);
		if (_url.hasError())
		{
			_errorCode    = E_URL;
			_errorMessage = _url.getErrorMessage();
			return false;
		}
		return true;
	}

	public boolean getConnection(String user, String password)
	{
		clearError();
		// An existing connection is reused as is, and the user and password given here are
		// ignored.
		if (_conn != null)
			return true;

		// The driver's DataSource class is named by the URL object and built by reflection; on
		// failure getDataSource has already set E_NOCLASS.
		_dataSource = getDataSource(_url.getJdbcClass());
		if (_dataSource == null)
			return false;

		// Casts the DataSource to the vendor's type and copies host, port and database into it; a
		// false result sets no error code or message here.
		if (!vendorDataSource.setVendorParameters(_dataSource, _url))
			return false;
		
		// Counts completed steps so the catch block can tell a failed connect (0) from a failed
		// auto-commit switch (1).
		int i = 0;
		try
		{
			_conn = _dataSource.getConnection(user, password);
			i++;
			// Because _autoCommitState starts false, this call reaches the driver and switches the
			// new connection to auto-commit.
			setAutoCommit(true);
		} 
		catch (Exception e)
		{
			if (i == 0)
			{
				_errorCode = E_NOCONN;
				_errorMessage = "datasource.getConenction(user, password) threw an exception: ";
				_errorMessage += e.getMessage();
			}
			if (i == 1)
			{
				_errorCode = E_WARNING;
				_errorMessage = "datasource.setAutoCommit(true) threw an exception: "+e.getMessage();
			}
			return false;
		}

		return true;
	}




	public String [] getTables()
	{
		clearError();
		String [] tables = null;

		// Oracle and Teradata are listed through catalog queries filtered in
		// getTablesViaFilteredSelect; every other vendor goes through JDBC metadata.
		if(getVendor().equals("oracle"))
		{
			// use an Oracle-specific method
			tables = getTablesViaFilteredSelect("select table_name from user_tables");
		}
		else if(getVendor().equals("teradata"))
		{
			// Teradata-specific method: only tables of kind 'T' on which
			// the user holds the 'R' access right, with their database names
			tables = getTablesViaFilteredSelect("select unique t.tablename, t.databasename  from (select tablename, accessright from dbc.userrights where accessright='R') u join  (select tablename, tablekind, databasename from dbc.tables where tablekind='T') t on u.tablename=t.tablename");
		}
		else
		{
			// use the generic metadata method
			tables = getTablesViaMetadata();
		}
		
		return tables;
	}



	/**
	 * Replaces the current statement with a fresh one, closing the old result set and statement
	 * first; only a failure of createStatement makes it return false.
	 */
	public boolean getStatement()
	{
		clearError();
		int i = 0;

		try
		{
			// release the old results and statement object.
			i = 0;
			if (_stmt != null)
			{
				if (_rs != null)
					_rs.close();
				_rs = null;
				i = 1;
				_stmt.close();
				_stmt = null;
			}

			// create a new statement object
			i = 2;
			_stmt = _conn.createStatement();
		
			// set a few statement attributes
			i = 3;
			// Fetch size is a hint to the driver for how many rows each round trip brings back.
			_stmt.setFetchSize(128);
			
		} catch (Exception e)
		{
			switch(i) 
			{
			case 0: 
				_errorCode = E_WARNING;
				_errorMessage = "resultSet.close() threw an exception: "+e.getMessage();
				break;
			case 1: 
				_errorCode    = E_WARNING;
				_errorMessage = "statement.close() threw an exception: "+e.getMessage();
				break;	
			case 2:
				_errorCode    = E_NOSTMT;
				_errorMessage = "connection.createStatement() threw an exception: "+e.getMessage();
				return false;
			case 3:
				_errorCode    = E_WARNING;
				_errorMessage = "connection.setFetchSize(128) threw an exception: "+e.getMessage();
				break;
	
			default: break;
			}

		}

		return true;
		
	}

	/**
	 * Runs a query on the current statement, creating one if none exists, and caches column types
	 * for getColumn; under JDBC a maxRows of 0 means no row limit.
	 */
	public boolean executeQuery(String sql, int maxRows)	
	{
		clearError();
		int i = 0;
		try
		{
			// release the old resultSet object
			i = 0;
			if (_rs != null)
			{
				_rs.close();
				_rs = null;
			}

			// get a new (valid) statement object
			i = 1;
			// A statement is created only when none exists, so successive queries share one
			// statement object.
			if ( (_stmt == null) && (getStatement()==false) )
			{
				_errorMessage = "executeQuery(getStatement()), returned failure.";
				return false;
			}
	
			// have the statement execute the query and return a result set
			i = 2;
			_stmt.setMaxRows(maxRows);
			i = 3;
			_rs = _stmt.executeQuery(sql);
			
			i = 4;
			_md = _rs.getMetaData();
			int cols = _md.getColumnCount();
			_rsTypes = new Vector<Integer>();
			// For a query with 3 columns, metadata columns 1, 2 and 3 fill _rsTypes indexes 0, 1
			// and 2.
			for(int ii = 0 ; ii < cols ; ii++ )
				_rsTypes.addElement(_md.getColumnType(ii+1));	
			

		} catch (Exception e)
		{
			switch(i) 
			{
			case 0: 
				_errorCode = E_WARNING;
				_errorMessage = "resultSet.close() threw an exception: "+e.getMessage();
				_rs = null;
				return false;
			case 1: 
				_errorCode    = E_NOSTMT;
				_errorMessage = "executeQuery() could not get a valid statement object.";
				return false;
			case 2:
				_errorCode    = E_WARNING;
				_errorMessage = "statement.setMaxRows() threw an exception: "+e.getMessage();
				return false;
			case 3:
				_errorCode    = E_EXQUERY;
				_errorMessage = "statement.executeQuery() threw an exception: "+e.getMessage();
				return false;
			case 4:
				_errorCode    = E_NOMETA;
				_errorMessage = "resultSet.getMetaData() threw an exception: "+e.getMessage();
				return false;
			default: break;
			}
		
		} 

		return true;
	}
	/**
	 * Returns false at the end of rows, before any query, or on a driver error; only getErrorCode
	 * tells these apart.
	 */
	public boolean next()
	{
		clearError();
		try
		{
			return ((_rs != null) && (_rs.next()) );

		} catch (Exception e)
		{
			_errorCode    = E_WARNING;
			_errorMessage = "resultSet.next() threw an exception: "+e.getMessage();
			return false;
		}
	}

	/**
	 * Needs a statement from getStatement or executeQuery; returns the driver's affected row
	 * count, or -1 on failure.
	 */
	public int executeUpdate(String sql)
	{
		clearError();
		int rc = -1;
		if (_stmt != null) 
		{
			try 
			{
				rc = _stmt.executeUpdate(sql);
			
			} catch (Exception e) 
			{
				_errorCode    = E_BADUPDATE;
				_errorMessage = "executeUpdate() threw an exception: "+e.getMessage();
				rc            = -1;
			}
		} else {
			_errorCode    = E_BADUPDATE;
			_errorMessage = "in executeUpdate(), _stmt is null.";
		}
		return rc;
	}
	
	/**
	 * The first add turns auto-commit off so the accumulated statements run as one transaction
	 * that executeBatch commits.
	 */
	public boolean addToBatch(String update)
	{
		boolean success = true;
		
		clearError();
		int i = 0;
		try 
		{
			// start batch loading and accumulating
			i = 0;
			if (_autoCommitState)
				setAutoCommit(false);
			
			// add the SQL statement to a batch
			i = 1;
			_stmt.addBatch(update);
			
		} catch (Exception e)
		{
			switch(i)
			{
			case 0: 
				_errorCode    = E_WARNING;
				_errorMessage = "addToBatch.setAutoCommit(false) threw an exception: "+e.getMessage();
				break;
			case 1:
				_errorCode    = E_BADBATCHADD;
				_errorMessage = "_stmt.addBatch(update) threw an exception: "+e.getMessage();
				break;
			default: break;
			}
			success = false;
		}
		return success;
		
	}

	/**
	 * Returns the summed row counts of the batch, or -1 when execution or commit fails; any
	 * failure triggers a rollback and restores auto-commit.
	 */
	public int executeBatch()
	{
		clearError();
		int updateCount = -1;
		int i = 0;
		try 
		{
			// execute the currently accumulated batch
			int[] update_counts = _stmt.executeBatch();
			
			updateCount = 0;
			for (int j = 0; j < update_counts.length; j++) 
			{
				// skip statements that succeeded without reporting a row count
				if (update_counts[j] != Statement.SUCCESS_NO_INFO) 
					updateCount += update_counts[j];
			}
			
			// commit the current update
			i = 1;
			// Needed because addToBatch turned auto-commit off; without it the batch would stay
			// uncommitted.
			_conn.commit();
			
			// re-enable the auto commit setting.
			i = 2;
			setAutoCommit(true);
		} 
		catch (Exception e) 
		{
			switch(i)
			{
			case 0: 
				_errorCode    = E_BADBATCHEX;
				_errorMessage = "_stmt.executeBatch() threw an excepion: "+e.getMessage();
				break;
			case 1:
				_errorCode    = E_BADBATCHEX;
				_errorMessage = "_conn.commit() after execute batch threw an excepion: "+e.getMessage();
				// A failed commit means no rows were kept, so the already summed count is
				// discarded.
				updateCount   = -1;
				break;
			case 2:
				_errorCode    = E_BADBATCHEX;
				_errorMessage = "resetting autoCommit(true) after execute batch threw an excepion: "+e.getMessage();
				break;
			default: break;
			}
			try 
			{
				// if there is an exception, reverse anything from this batch with a rollback.
				_conn.rollback();
				setAutoCommit(true);
				_errorMessage += ".";
			} catch (Exception e1) 
			{
				_errorMessage += " - rollback also failed!";
			}
		}
		return updateCount;

	}
	
	public String getColumn(int n)
	{
		clearError();
		String value = null;
		
		if (_rs == null)
		{
			return null;
		}
		
		// n is 1-based as in JDBC, so column 1 reads _rsTypes index 0; the cache must come from
		// the executeQuery that produced _rs.
		int colType = _rsTypes.elementAt(n-1);
		
		try 
		{
			switch(colType)
			{
			case Types.TIMESTAMP:
			case Types.TIME:
			case Types.DATE:
				// Date and time columns are passed, with their type code and index, to
				// datetime.getAsUtcString instead of being read with getString.
				value = datetime.getAsUtcString(_rs, colType, n);
				break;
			default:
				value = _rs.getString(n);
				break;
			}
			
		} catch(Exception e)
		{
			_errorCode = E_BADGETCOL;
			_errorMessage = "getColumn("+n+") threw an excepion: "+e.getMessage();
			value = null;
		}
		
		return value;
	}
	
	public int getNumColumns()
	{
		clearError();
		int cols = -1;
		try 
		{
			// Uses the metadata kept by the last executeQuery, and returns -1 when reading it
			// fails.
			cols = _md.getColumnCount();
		} catch(Exception e)
		{
			_errorCode = E_BADGETCOL;
			_errorMessage = "getNumColumns() threw an exception: "+e.getMessage();
		}
		return cols;
	}
	public String getColumnName(int n)
	{
		clearError();
		String name = null;
		
		try 
		{
			name = _md.getColumnName(n);
		} catch (Exception e)
		{
			 _errorCode    = E_BADGETCOL;
			 _errorMessage = "getColumnName("+n+") threw an exception: "+e.getMessage();
		}
		return name;
	}
	
	public int getColumnType(int n)
	{
		clearError();
		// -9999 is the value returned when the metadata call fails.
		int type = -9999;

		try 
		{
			type = _md.getColumnType(n);
		} catch (Exception e)
		{
			 _errorCode    = E_BADGETCOL;
			 _errorMessage = "getColumnType("+n+") threw an exception: "+e.getMessage();
		}
		return type;
	}


	/**
	 * Closes in order result set, statement, connection; it does not call clearError, so a
	 * successful close keeps any earlier error.
	 */
	public boolean closeConnection()
	{
		int i = 0;
		try
		{
			// close any resultSet
			if (_rs != null)
				_rs.close();
			_rs = null;
		
			// close any statement object
			i = 1;
			if (_stmt != null)
				_stmt.close();
			_stmt = null;

			// close any connection to the data source
			i = 2;
			if (_conn != null)
				_conn.close();
			_conn = null;
					
		} catch (Exception e)
		{
			_errorCode = E_WARNING;
			if (i == 0) _errorMessage = "ResultSet.close() threw an exception: " +e.getMessage();
			if (i == 1) _errorMessage = "Statement.close() threw an exception: "+e.getMessage();
			if (i == 2) _errorMessage = "Connection.close() threw an exception: "+e.getMessage();
			// All references are dropped even on failure, so the next getConnection builds a fresh
			// connection instead of reusing a broken one.
			_rs   = null;
			_stmt = null;
			_conn = null;
			return false;
		}
		return true;
	}

	// public get methods
	public String getVendor()
	{
		return _url.getVendor();
	}
	public String getUrl()
	{
		return _url.getUrl();
	}

	public int getErrorCode()
	{
		return _errorCode;
	}
	public String getErrorMessage()
	{
		return _errorMessage;
	}


	// method to clear the _errorMessage String and
	// reset the _errorCode to E_NOERROR
	private void clearError()
	{
		_errorCode    = E_NOERROR;
		_errorMessage = null;
	}

	//////////////////////////////////////////////////
	// private methods
	/////////////////////////////////////////////////

	private DataSource getDataSource(String dsc)
	{
		DataSource dataSource = null;
		try
		{
			// Needs a public no-argument constructor on the named class.
			dataSource = (DataSource)Class.forName(dsc).newInstance();

		} catch (Exception e)
		{
			_errorCode = E_NOCLASS;
			_errorMessage = "getDataSource() could not find class: <"+dsc+">";
			dataSource = null;
		}

		return dataSource;
	}


	private boolean isEmpty(String str)
	{
		if ((str == null) || (0==str.length()))
			return true;
		return false;
	}

	/**
	 * The cached flag changes before the connection check, so with no connection the flag still
	 * moves and the call returns false with E_NOCONN.
	 */
	private boolean setAutoCommit(boolean state) throws Exception 
	{
		if (_autoCommitState == state) 
			return true;

		_autoCommitState = state;

		if (_conn != null)
		{
			_conn.setAutoCommit(state);
			return true;
		}
		_errorCode    = E_NOCONN;
		_errorMessage = "setAutoCommit() _conn is null.";
		return false;
	}
	
	private String [] getTablesViaMetadata()
	{
		// use the generic metadata method to get the tables associated with this connection
    	String[] tables = null;
        try 
        {
        		String schemaName = null;
        		String tableType = null;
        		String tableName = null;
        		
	        	Vector<String> vec = new Vector<String>();
	        	// Null catalog and schema patterns with name pattern "%" ask for every table of
	        	// type TABLE the driver reports.
	        	ResultSet rs = _conn.getMetaData().getTables(null, null, "%", new String[]{"TABLE"});
	    		while(rs.next()) 
	    		{
	    			schemaName = null;
	    			tableType  = null;
	    			// For kx only the table name is read, so schema and type stay null and the
	    			// exclusion checks below do not match.
	    			if(!getVendor().equals("kx")) 
	    			{
	    				// kx doesn't support the "schema"
	    				schemaName = rs.getString(2);
	    				tableType  = rs.getString(4);
	    			}
	    			
	    			tableName = rs.getString(3);
	            
	    			// && binds tighter than ||, so a row is skipped when the vendor is microsoft
	    			// and its schema or table is excluded, or the vendor is ibm and its schema is
	    			// excluded.
	    			if (getVendor().equals("microsoft") && ( msSchemas.contains(schemaName) || msTables.contains(tableName)) || getVendor().equals("ibm") && ibmSchemas.contains(schemaName))
	    			{
	    				continue; // skip system schemas and tables
	    			} 
	    			else if(getVendor().equals("ibm")) 
	    			{
	    				//ibm requires schema on table name
		    	    	vec.addElement(schemaName+"."+tableName);
	    			} 
	    			else 
	    			{
		    	    	vec.addElement(tableName);
	    			}
	    		}
	    		tables = new String[vec.size()];
		        for(int ii = 0 ; ii < tables.length ; ii++ )
		        {
		        	tables[ii] = vec.elementAt(ii);
		        }	
	        	
        }
        catch (Exception e)
        {
        		// On any exception the error is printed and null is returned, with no error code
        		// set.
        		System.err.println("Exception : "+e.getMessage());
        }
        return tables;
	}

	/**
	 * Runs a vendor catalog query whose first column is the table name, and for Teradata whose
	 * second column is the database name, then filters and returns the names.
	 */
	private String [] getTablesViaFilteredSelect(String query)
	{
		String[] tables = null;
        try 
        {
        		Vector<String> vec = new Vector<String>();
	        	
	        	Statement stmt = _conn.createStatement();
	        	ResultSet rs = stmt.executeQuery(query);
	        	while(rs.next()) 
	        	{
	        		String tableName = rs.getString(1);
	        		boolean useTable = true;	//don't filter by default
	        		if(getVendor().equals("oracle"))
	        		{
	        			Iterator<String> cursor = oraTablePrefix.iterator();
	        			while(cursor.hasNext())
	        			{
	        				String prefix = cursor.next();
	        				if(tableName.startsWith(prefix))
	        				{
	        					useTable = false; //exclude the table
	        					break;
	        				}
	        			}
	        		}
	        		else if(getVendor().equals("teradata"))
	        		{
	        			// Both names are trimmed before matching and joining, so surrounding
	        			// spaces do not end up in the result.
	        			tableName = tableName.trim();
	        			String db = rs.getString(2).trim(); // database name is second
	        			Iterator<String> cursor = teraDatabases.iterator();
	        			while(cursor.hasNext())
	        			{
	        				String prefix = cursor.next();
	        				if(db.startsWith(prefix))
	        				{
	        					useTable = false; //exclude the table
	        					break;
	        				}
	        			}
	        			// For database Sales and table Orders the entry becomes Sales.Orders.
	        			tableName = db+"."+tableName; //teradata requires database on table name
	        		}
	        		
	        		if(useTable)
	        		{
	        			vec.addElement(tableName);	
	        		}
	        	}
	        	
	        	rs.close();
	        	stmt.close();
	
	        	tables = new String[vec.size()];
	        	for(int ii = 0 ; ii < tables.length ; ii++ )
	        	{
	        		tables[ii] = vec.elementAt(ii);
	        	}	
        	
        }
        catch (Exception e)
        {
        		System.err.println("Exception : "+e.getMessage());
        }
        return tables;
	}

	
}  // end class
