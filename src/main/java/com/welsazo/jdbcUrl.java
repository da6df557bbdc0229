/*
 * Holds a JDBC connection target for several database vendors, either composed from host, port,
 * instance and database or parsed back out of a given URL. The constructor picks the path, and
 * builders or parsers fill the private fields that the getters expose; with no setters, the state
 * is fixed once construction ends. Most problems are reported through an error flag and message
 * rather than thrown, except a non-numeric port, whose parseInt exception leaves the constructor.
 * Callers check hasError() before trusting getUrl() or getJdbcClass().
 */
package com.welsazo;

public class jdbcUrl {
	// when url is not supplied use the following
	private String _host;

	/**
	 * Stays -1 unless a port is supplied or parsed; kdb and oracle URLs are not parsed, so the
	 * port keeps that value for them.
	 */
	private int _port;

	private String _instance;

	private String _database;

	// once a url is available use the folloing
	private String _vendor;

	private String _url;

	private String _jdbcClass;

	// error controls
	private boolean _error = false;

	private String _errorMessage;

	// Vendor string prefixes
	private final static String MSSQL_prefix = "jdbc:microsoft:sqlserver:";

	private final static String TERAD_prefix = "jdbc:teradata:";

	private final static String POSTG_prefix = "jdbc:postgresql:";

	private final static String SYBSE_prefix = "jdbc:sybase:tds:";

	private final static String DB2_prefix = "jdbc:db2:";

	private final static String NETEZ_prefix = "jdbc:netezza:";
	
	private final static String KDB_prefix = "jdbc:q:";
	
	private final static String ORACL_prefix = "jdbc:oracle:thin:";


	public jdbcUrl(String url, String vendor, String host,
			int port, String instanceOrSID, String database) {

		_jdbcClass = null;

		_url = null;

		_vendor = null;

		_database = null;

		_instance = null;

		_host = null;

		_port = -1;

		// With no URL, the parts are stored first because every builder reads them; vendor must be
		// non-null, since buildUrl calls equals on it.
		if (isEmpty(url)) {
			_instance = instanceOrSID;
			_database = database;
			_host = host;
			_port = port;
			buildUrl(vendor); // handle lack of database & instance & so on
			return;
		}

		// handle the provided url
		this.parseURL(url);
		// On this path only parseURL sets _vendor, so null means no known prefix matched.
		if (_vendor == null) {
			_error = true;
			_errorMessage = "parseUrl() failed on url: " + url;
		}
	}

	/**
	 * Matches exact lowercase keywords; the stored _vendor can differ from the keyword, as mssql
	 * stores microsoft and db2 stores ibm.
	 */
	private boolean buildUrl(String vendor) {

		if (vendor.equals("oracle"))
			return buildOracleURL();

		if (vendor.equals("mssql"))
			return buildmsSqlURL();

		if (vendor.equals("sybase"))
			return buildSybaseURL();

		if (vendor.equals("netezza"))
			return buildNetezzaURL();

		if (vendor.equals("teradata"))
			return buildTeradataURL();

		if (vendor.equals("db2"))
			return buildDB2URL();
			
		if (vendor.equals("kdb"))
			return buildKdbURL();
			
		if (vendor.equals("postgresql"))
			return buildPostgresURL();

		_errorMessage = "buildUrl(): unsupported database type: " + vendor;
		_error = true;
		return false;
	}

	private boolean buildOracleURL() {

		_vendor = "oracle";
		_jdbcClass = "oracle.jdbc.pool.OracleDataSource";
		
		// Vendor and class are already set, so they stay filled even when the missing SID makes
		// this return false.
		if ( isEmpty(_instance) ) { 
			this._error = true;
			this._errorMessage = "buildOracleURL(): for Oracle the instance name (SID) must not be empty";
			return false;
		}

		_url = "jdbc:oracle:thin:@" + _host + ":" + _port + ":" + _instance;

		return true;
	}

	private boolean buildmsSqlURL() {

		_vendor = "microsoft";
		_jdbcClass = "com.microsoft.sqlserver.jdbc.SQLServerDataSource";

		if (!isEmpty(_instance))
			_url = MSSQL_prefix + "//" + _host + "\\" + _instance + ":"
					+ _port;
		else
			_url = MSSQL_prefix + "//" + _host + ":" + _port;

		if (!isEmpty(this._database))
			_url += ";databaseName="+ _database;
		
		_url += ";responseBuffering=adaptive";

		return true;
	}

	private boolean buildSybaseURL() {

		_vendor = "sybase";
		_jdbcClass = "com.sybase.jdbc3.jdbc.SybDataSource";

		if (!isEmpty(_instance))
			_url = "jdbc:sybase:Tds:" + _host + ":" + _port + "/" + _instance;
		else
			_url = "jdbc:sybase:Tds:" + _host + ":" + _port;

		return true;
	}

	private boolean buildNetezzaURL() {

		_vendor = "netezza";
		_jdbcClass = "org.netezza.jdbc3.Jdbc3PoolingDataSource";
		
		if (!isEmpty(_instance))
			_url = NETEZ_prefix + "//" + _host + ":" + _port + "/" + _instance;
		else
			_url = NETEZ_prefix + "//" + _host + ":" + _port;

		return true;
	}

	private boolean buildTeradataURL() {

		_vendor = "teradata";
		_jdbcClass = "com.teradata.jdbc.TeraDataSource";
		
		// The URL is built before the instance check, so _url stays set even when a given instance
		// causes the error return.
		_url = TERAD_prefix + "//" + _host  + "/DBS_PORT=" + _port;
	

		if (!isEmpty(this._database))
			_url += "," + "DATABASE=" + this._database;
		
		if (!isEmpty(_instance)) {
			_errorMessage = "buildTeradataURL(): teradata jdbc does not support a specified instance.";
			_error = true;
			return false;
		}
		
		return true;
	}

	private boolean buildDB2URL() {

		_vendor = "ibm";
		_jdbcClass = "com.ibm.db2.jcc.DB2SimpleDataSource";

		if (!isEmpty(_instance))
			_url = DB2_prefix + "//" + _host + ":"
					+ _port + "/" + _instance;
		else
			_url = DB2_prefix + "//" + _host + ":" + _port;

		return true;
	}

	private boolean buildKdbURL() {

		_vendor = "kx";
		_jdbcClass = "com.kx.kdbDataSource";
		_url = KDB_prefix + _host + ":" + _port;

		return true;
	}

	private boolean buildPostgresURL() {

		_vendor = "postgresql";
		_jdbcClass = "org.postgresql.ds.PGSimpleDataSource";
		// Postgres has no separate instance here, so the database name is used as the path segment
		// when no instance is given.
		if (isEmpty(_instance))
			_instance = _database;
		_url = POSTG_prefix + "//" + _host + ":" + _port + "/" + _instance;

		return true;
	}

	public String getHost() {

		return _host;
	}

	public int getPort() {

		return _port;
	}

	public String getInstance() {

		return _instance;
	}

	public String getDatabase() {

		return _database;
	}

	public String getUrl() {

		return _url;
	}

	public String getVendor() {

		return _vendor;
	}

	public String getJdbcClass() {

		return _jdbcClass;
	}

	public String getErrorMessage() {

		return _errorMessage;
	}

	public boolean hasError() {

		return _error;
	}

	/**
	 * Each prefix test is a separate if, but the prefixes are distinct, so at most one matches.
	 * Matching uses a trimmed lowercase copy, so parsed host and database come out lowercase while
	 * _url keeps the caller's text.
	 */
	private void parseURL(String url) {

		_vendor = null;
		this._url = url;

		String lower_url = url.trim().toLowerCase();

		if (lower_url.startsWith(MSSQL_prefix)) {
			this._vendor = "microsoft";
			this._jdbcClass = "com.microsoft.sqlserver.jdbc.SQLServerDataSource";
			// getTail drops everything through the first //, leaving host, port and properties for
			// the vendor parser.
			String t = getTail( lower_url , "//");
			this.parsemsSqlURL( t );
		}

		if (lower_url.startsWith(TERAD_prefix)) {
			this._vendor = "teradata";
			this._jdbcClass = "com.teradata.jdbc.TeraDataSource";
			String t = getTail( lower_url , "//");
			this.parseTeradataURL( t );
		}

		if (lower_url.startsWith(POSTG_prefix)) {
			this._vendor = "postgresql";
			this._jdbcClass = "org.postgresql.ds.PGSimpleDataSource";
			String t = getTail( lower_url , "//");
			this.parsePostgresURL( t );
		}

		if (lower_url.startsWith(SYBSE_prefix)) {
			this._vendor = "sybase";
			this._jdbcClass = "com.sybase.jdbc3.jdbc.SybDataSource";
			// Sybase URLs carry no //, so only the prefix length is cut off, leaving
			// host:port/instance.
			String t = lower_url.substring( SYBSE_prefix.length() );
			this.parseSybaseURL(t);
		}

		if (lower_url.startsWith(DB2_prefix)) {
			this._vendor = "ibm";
			this._jdbcClass = "com.ibm.db2.jcc.DB2SimpleDataSource";
			String t = getTail( lower_url , "//");
			this.parseDB2URL(t);
		}

		if (lower_url.startsWith(NETEZ_prefix)) {
			this._vendor = "netezza";
			this._jdbcClass = "org.netezza.jdbc3.Jdbc3PoolingDataSource";
			String t = getTail( lower_url , "//");
			this.parseNetezzaURL(t);
		}
		
		if (lower_url.startsWith(KDB_prefix)) {
			this._vendor = "kx";
			this._jdbcClass = "com.kx.kdbDataSource";
			// the url is kept as is, without parsing
			this._url = url.trim();
		}
		
		if (lower_url.startsWith(ORACL_prefix)) {
			this._jdbcClass = "oracle.jdbc.pool.OracleDataSource";
			
			this._vendor = "oracle";
			// the url is kept as is, without parsing
			this._url = url.trim();
		}
		
	}

	// Vendor parsing
	public void parsemsSqlURL(String t) {

		// For myhost:1433;databasename=sales the host is myhost and i is 1433;databasename=sales,
		// giving port 1433 and database sales.
		String h = getHead( t , ":");
		String i = getTail( t , ":");

		_host = h;

		// Appending ; lets getHead find the port even when no properties follow it.
		h = getHead( i + ";" , ";");
		i = getTail( i + ";" , ";");

		_port = Integer.parseInt(h);

		_database = getLabelEquals( i , "databasename=" , ";");
	}

	public void parseTeradataURL(String t) {

		String h = getHead( t , "/");
		String i = getTail( t , "/");

		_host = h;

		// For tdhost/dbs_port=1025,database=x the port is 1025 and the database x; without
		// dbs_port the label lookup yields null and parseInt throws.
		_port = Integer.parseInt(getLabelEquals( i , "dbs_port=" , ","));

		_database = getLabelEquals( i , "database=" , ",");
	}

	public void parsePostgresURL(String t) {

		this.parseHPI_URL(t);
	}

	public void parseSybaseURL(String t) {

		this.parseHPI_URL(t);
	}

	public void parseDB2URL(String t) {

		this.parseHPI_URL(t);
	}

	public void parseNetezzaURL(String t) {

		this.parseHPI_URL(t);
	}

	/**
	 * Splits host:port/instance, so dbhost:5432/mydb gives host dbhost, port 5432 and instance
	 * mydb.
	 */
	public void parseHPI_URL(String t) {

		String h = getHead(t , ":");
		String i = getTail(t , ":");

		_host = h;

		// Only the head call gets an added /, so dbhost:5432 still yields port 5432 while the tail
		// finds no / and leaves _instance null.
		h = getHead(i + "/" , "/");
		i = getTail(i , "/");

		_port = Integer.parseInt(h);

		_instance = i;
	}

	/**
	 * Whitespace-only strings count as non-empty.
	 */
	private boolean isEmpty(String s) {

		if (s == null || 0 == s.length())
			return true;

		return false;
	}

	/**
	 * Splits at the first occurrence of c; null when s is null or c is absent, so getHead("a:b:c",
	 * ":") gives a.
	 */
	public static String getHead(String s, String c) {

		if (s == null)
			return null;

		int i = s.indexOf(c);

		if (i == -1)
			return null;

		return s.substring(0, i);
	}

	/**
	 * Returns the text after the first c, so getTail("a//b//c", "//") gives b//c; null under the
	 * same conditions as getHead.
	 */
	public static String getTail(String s, String c) {

		if (s == null)
			return null;

		int i = s.indexOf(c);

		if (i == -1)
			return null;

		return s.substring(i + c.length());
	}

	// the string/token int h should start with the string label,
	// if this is the case for any of the splitted by the string sp,
	// then return the tail beyond the label
	public static String getLabelEquals(String h, String label, String sp) {

		// split treats sp as a regex, and the ; and , passed here match literally. The first token
		// starting with label wins, and labels must be lowercase to match the lowercased URLs.
		String d[] = h.split(sp);
		for (int i = 0; i < d.length; i++)
			if (d[i].startsWith(label))
				return d[i].substring(label.length());

		return null;
	}

}
