/*
 * Turns a DATE, TIME or TIMESTAMP column of the current ResultSet row into text rendered in UTC,
 * using three formatters built once in the static block and shared by every call. Null comes back
 * for SQL NULL, for any other type code and when reading the column throws.
 */
package com.welsazo;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class datetime {
	static SimpleDateFormat TS_UTC;

	static SimpleDateFormat DT_UTC;

	static SimpleDateFormat TM_UTC;

	static {
		// Digits and colons are not pattern letters, so DT_UTC always prints midnight and TM_UTC
		// always prints the 1970-01-01 date; a TIME of 13:45:00 UTC becomes 1970-01-01 13:45:00.
		TS_UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		DT_UTC = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		TM_UTC = new SimpleDateFormat("1970-01-01 HH:mm:ss");

		TS_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		DT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		TM_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public static String getAsUtcString(ResultSet rs, int typ, int colNr) {
		// DATE TIMESTAMP TIME

		if (typ == java.sql.Types.TIMESTAMP) {
			java.sql.Timestamp ts;
			try {
				// Unlike the TIME and DATE branches, no UTC calendar is passed here, so the
				// driver's default zone decides the instant that is then printed in UTC.
				ts = rs.getTimestamp(colNr);
				if (ts == null)
					return null;
			} catch (Exception sqex) {
				System.err.println("exception in getAsUtcString(): " + sqex + "\n" + sqex.getMessage());
				return null;
			}
			return TS_UTC.format(ts);
		}
		if (typ == java.sql.Types.TIME) {
			java.sql.Time ts;
			try {
				ts = rs.getTime(colNr, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
				if (ts == null)
					return null;
			}
			catch (Exception sqex) {
				System.err.println("exception in getAsUtcString(): " + sqex + "\n" + sqex.getMessage());
				return null;
			}
			return TM_UTC.format(ts);
		}
		if (typ == java.sql.Types.DATE) // *** Don't know if this valid in kdb-q
		{
			java.sql.Date ts;
			try {
				ts = rs.getDate(colNr, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
				if (ts == null)
					return null;
			} catch (Exception sqex) {
				System.err.println("exception in getAsUtcString(): " + sqex + "\n" + sqex.getMessage());
				return null;
			}
			return DT_UTC.format(ts);
		}
		return null;
	}

}
