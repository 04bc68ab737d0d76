/*
 * Wraps a JDBC PreparedStatement so the SQL can be printed with its bound values filled in. The
 * constructor prepares the real statement on the given connection and scans the SQL once for
 * placeholder offsets. Each parameter setter first records the value in a slot, then passes the
 * same call to the real statement. toString splices the recorded values back into the SQL through
 * the SqlFormatter. Every other call goes straight to the real statement, so results and resource
 * handling are the driver's own. A recorded slot changes only when it is bound again or when
 * clearParameters empties all slots.
 */
package es.pelvovio.callejero.fachada;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * PreparedStatement that hands every call on to the statement it prepares on the connection, and
 * keeps the value bound to each placeholder, so that toString() gives the SQL with the values
 * written in their places by the formatter.
 */
public class DebuggableStatement implements PreparedStatement {

	/**
	 * The driver's statement prepared in the constructor. All execution happens on it, and close()
	 * closes it.
	 */
	private final PreparedStatement statement;
	/**
	 * The text passed to prepareStatement, kept so toString can rebuild it. Placeholder offsets
	 * index into this exact string.
	 */
	private final String sql;
	/**
	 * Turns each recorded value into SQL text for toString. A SQLException thrown by it is caught
	 * there, and a bare ? is printed instead.
	 */
	private final SqlFormatter formatter;
	/** Offsets of the placeholders in sql, and the value bound to each one. */
	private final int[] placeholders;
	private final Object[] values;

	/**
	 * Prepares first, so if the driver rejects the SQL the exception propagates and no scan is
	 * done. The scan treats each single quote as a switch into or out of literal mode, so a ?
	 * inside 'a?b' is not a placeholder. A doubled quote inside a literal flips the mode twice and
	 * leaves it unchanged. Example: for SELECT * FROM t WHERE a = ? AND b = 'x?' only offset 26 is
	 * recorded, giving one slot.
	 */
	public DebuggableStatement(Connection con, String sql, SqlFormatter formatter, DebugLevel debugLevel) throws SQLException {
		this.statement = con.prepareStatement(sql);
		this.sql = sql;
		this.formatter = formatter;
		// Sized to the whole SQL length, because that length bounds the number of ? characters;
		// count is the next free slot.
		int[] found = new int[sql.length()];
		int count = 0;
		boolean inLiteral = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inLiteral = !inLiteral;
			} else if (c == '?' && !inLiteral) {
				found[count++] = i;
			}
		}
		// Trimmed to the real count, so placeholders.length and values.length both equal the
		// number of placeholders found, which is the bound saveValue checks against. With no
		// placeholders both arrays are empty.
		this.placeholders = Arrays.copyOf(found, count);
		this.values = new Object[count];
	}

	/**
	 * Records the value for a 1-based JDBC index in the 0-based values array, so index 1 goes to
	 * values[0]. The bound is the count from the scan, not the driver's own parameter count. An
	 * index below 1 or beyond that count throws before the call reaches the driver. A later bind
	 * to the same index overwrites the earlier value.
	 */
	private void saveValue(int parameterIndex, Object value) throws ParameterIndexOutOfBoundsException {
		if (parameterIndex < 1 || parameterIndex > values.length) {
			throw new ParameterIndexOutOfBoundsException("Parameter index " + parameterIndex
					+ " is out of range: the statement has " + values.length + " parameter(s)");
		}
		values[parameterIndex - 1] = value;
	}

	/**
	 * The SQL with each placeholder replaced by its bound value as the formatter writes it.
	 */
	@Override
	public String toString() {
		// Copies the SQL piece by piece: the text since the previous placeholder, then the
		// formatted value in place of the ?. Example: for a=? and b=? with offsets 2 and 10, it
		// appends a=, the formatter's text for values[0], then " and b=", the text for values[1],
		// then the empty tail. Slots never bound reach the formatter as null. Only stored fields
		// are read, so this still works after close.
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (int i = 0; i < placeholders.length; i++) {
			// append(CharSequence, start, end) stops before the placeholder offset, so the ?
			// itself is left out; from then moves one past it.
			sb.append(sql, from, placeholders[i]);
			try {
				sb.append(formatter.format(values[i]));
			} catch (SQLException e) {
				// A value the formatter cannot write leaves the original ? in place, so one bad
				// value does not stop the rest of the string.
				sb.append('?');
			}
			from = placeholders[i] + 1;
		}
		// Appends the text after the last placeholder, or the whole SQL when there are none, since
		// from then stays 0.
		sb.append(sql.substring(from));
		return sb.toString();
	}

	/**
	 * Recorded values are not cleared here, so after addBatch toString still shows the last row
	 * bound until new binds overwrite it.
	 */
	public void addBatch() throws SQLException {
		statement.addBatch();
	}

	public void clearParameters() throws SQLException {
		// Reset before the driver call, so the printed SQL drops the old values even if the driver
		// call then throws.
		Arrays.fill(values, null);
		statement.clearParameters();
	}

	/**
	 * Runs the prepared SQL with whatever the driver holds; the recorded values affect only
	 * toString.
	 */
	public boolean execute() throws SQLException {
		return statement.execute();
	}

	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return statement.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return statement.getParameterMetaData();
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setArray(parameterIndex, x);
	}

	/**
	 * Stream and reader setters record the stream object itself, not its contents, so the
	 * formatter receives the InputStream or Reader. The length argument is not recorded.
	 */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setAsciiStream(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBinaryStream(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBlob(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, java.io.InputStream x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBlob(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBlob(parameterIndex, x);
	}

	/**
	 * Primitive values are boxed when recorded, e.g. true is stored as Boolean.TRUE, so the
	 * formatter sees wrapper objects.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setBytes(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader x, int length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setCharacterStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setCharacterStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setCharacterStream(parameterIndex, x);
	}

	public void setClob(int parameterIndex, java.io.Reader x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setClob(parameterIndex, x, length);
	}

	public void setClob(int parameterIndex, java.io.Reader x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setClob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setClob(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, java.util.Calendar cal) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setDate(parameterIndex, x, cal);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setDate(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setLong(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setNCharacterStream(parameterIndex, x, length);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setNCharacterStream(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, java.io.Reader x, long length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setNClob(parameterIndex, x, length);
	}

	public void setNClob(int parameterIndex, java.io.Reader x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setNClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setNClob(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setNString(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// Records null, so toString prints the formatter's text for null, the same as for a slot
		// never bound. The SQL type is not recorded.
		saveValue(parameterIndex, null);
		statement.setNull(parameterIndex, sqlType, typeName);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		saveValue(parameterIndex, null);
		statement.setNull(parameterIndex, sqlType);
	}

	/**
	 * Only the object is recorded. The target SQL type and the scale are passed to the driver but
	 * do not appear in toString.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setObject(parameterIndex, x);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setRef(parameterIndex, x);
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setSQLXML(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setShort(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, java.util.Calendar cal) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setTime(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, java.util.Calendar cal) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setTimestamp(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setTimestamp(parameterIndex, x);
	}

	public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setURL(parameterIndex, x);
	}

	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		saveValue(parameterIndex, x);
		statement.setUnicodeStream(parameterIndex, x, length);
	}

	/**
	 * Adds separate SQL to the driver's batch. That SQL is not scanned and nothing is recorded, so
	 * toString keeps showing the prepared SQL.
	 */
	public void addBatch(String sql) throws SQLException {
		statement.addBatch(sql);
	}

	public void cancel() throws SQLException {
		statement.cancel();
	}

	public void clearBatch() throws SQLException {
		statement.clearBatch();
	}

	public void clearWarnings() throws SQLException {
		statement.clearWarnings();
	}

	/**
	 * Closes the driver's statement only; the connection passed to the constructor stays open.
	 */
	public void close() throws SQLException {
		statement.close();
	}

	public void closeOnCompletion() throws SQLException {
		statement.closeOnCompletion();
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return statement.execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return statement.execute(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return statement.execute(sql, autoGeneratedKeys);
	}

	/**
	 * The String-taking execute and executeUpdate forms run other SQL on the driver's statement;
	 * toString is not affected by them.
	 */
	public boolean execute(String sql) throws SQLException {
		return statement.execute(sql);
	}

	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return statement.executeQuery(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return statement.executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return statement.executeUpdate(sql, columnNames);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return statement.executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql) throws SQLException {
		return statement.executeUpdate(sql);
	}

	public Connection getConnection() throws SQLException {
		return statement.getConnection();
	}

	public int getFetchDirection() throws SQLException {
		return statement.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return statement.getFetchSize();
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		return statement.getGeneratedKeys();
	}

	public int getMaxFieldSize() throws SQLException {
		return statement.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return statement.getMaxRows();
	}

	public boolean getMoreResults() throws SQLException {
		return statement.getMoreResults();
	}

	public boolean getMoreResults(int current) throws SQLException {
		return statement.getMoreResults(current);
	}

	public int getQueryTimeout() throws SQLException {
		return statement.getQueryTimeout();
	}

	public ResultSet getResultSet() throws SQLException {
		return statement.getResultSet();
	}

	public int getResultSetConcurrency() throws SQLException {
		return statement.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return statement.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return statement.getResultSetType();
	}

	public int getUpdateCount() throws SQLException {
		return statement.getUpdateCount();
	}

	public SQLWarning getWarnings() throws SQLException {
		return statement.getWarnings();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	public void setCursorName(String name) throws SQLException {
		statement.setCursorName(name);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		statement.setEscapeProcessing(enable);
	}

	public void setFetchDirection(int fetchDirection) throws SQLException {
		statement.setFetchDirection(fetchDirection);
	}

	public void setFetchSize(int fetchSize) throws SQLException {
		statement.setFetchSize(fetchSize);
	}

	public void setMaxFieldSize(int maxFieldSize) throws SQLException {
		statement.setMaxFieldSize(maxFieldSize);
	}

	public void setMaxRows(int maxRows) throws SQLException {
		statement.setMaxRows(maxRows);
	}

	public void setPoolable(boolean poolable) throws SQLException {
		statement.setPoolable(poolable);
	}

	public void setQueryTimeout(int queryTimeout) throws SQLException {
		statement.setQueryTimeout(queryTimeout);
	}

	/**
	 * Both wrapper queries are answered by the driver's statement, so this wrapper's own class is
	 * never considered, and unwrap hands back the driver's objects.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return statement.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return statement.unwrap(iface);
	}
}
