/*
 * Hands out prepared statements for a connection: a plain driver statement when the debug level is
 * OFF, otherwise a DebuggableStatement built from the same SQL, formatter and level. The shorter
 * overloads fill in the static defaults, which the two setters change for every later call.
 */
package es.pelvovio.callejero.fachada;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class produces SQL statements. Creating Statements with this class leaves it open to instrument
 * the Statements on the fly which can make debugging slightly swifter. 
*/

public class StatementFactory {
	
	/**
	 * With OFF as the default, the overloads without a level return plain driver statements until
	 * setDefaultDebug is called.
	 */
	private static DebugLevel defaultDebug = DebugLevel.OFF;
	private static SqlFormatter defaultFormatter = new DefaultSqlFormatter();
	
	public static PreparedStatement getStatement(Connection con, String stmt, SqlFormatter formatter, DebugLevel debug) throws SQLException {
		// The check runs before either branch, so a null connection always fails with an
		// SQLException.
		if (con == null) throw new SQLException("Connection passed to StatementFactory is null");
		// Any level other than OFF picks the wrapper, and the formatter is only used on this path.
		if (debug != DebugLevel.OFF) {
			return new DebuggableStatement(con, stmt, formatter, debug);
		} else {
			return con.prepareStatement(stmt);
		}
	}
	
	public static PreparedStatement getStatement(Connection con, String stmt, SqlFormatter formatter) throws SQLException {
		return getStatement(con, stmt, formatter, defaultDebug);
	}
	
	public static PreparedStatement getStatement(Connection con, String stmt, DebugLevel debug) throws SQLException {
		return (getStatement(con, stmt, defaultFormatter, debug));
	}
	
	public static PreparedStatement getStatement(Connection con, String stmt) throws SQLException {
		return (getStatement(con, stmt, defaultFormatter, defaultDebug));
	}
	
	public static void setDefaultDebug(DebugLevel debug) {
		defaultDebug = debug; 
	}

	public static void setDefaultFormatter(SqlFormatter formatter) {
		defaultFormatter = formatter; 
	}
	
}
