/*
 * Statements built by StatementFactory at DebugLevel.ON run here on proxy connections that do
 * nothing. Only the SQL text that the statement rebuilds from its bound values is checked, along
 * with the refusal of indices outside its placeholders.
 */
package es.pelvovio.callejero.fachada;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

import org.junit.Test;

public class DebuggableStatementTest {

	/** A connection whose statements accept every call and do nothing. */
	private static Connection connection() {
		// Every method of this proxy statement returns null, so setters and executions have no
		// effect.
		final PreparedStatement statement = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> null);
		// prepareStatement hands out that one statement, and every other connection method returns
		// null.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> method.getName().equals("prepareStatement") ? statement : null);
	}

	@Test
	public void toStringWritesEachValueInItsPlace() throws Exception {
		// The quoted '?' after d is a literal, so the four setters fill the four real
		// placeholders.
		PreparedStatement stm = StatementFactory.getStatement(connection(),
				"SELECT a FROM t WHERE b LIKE ? AND c = ? AND d <> '?' AND e = ? AND f = ?", DebugLevel.ON);
		// The inner quote comes out doubled; setNull below prints NULL and numbers print bare.
		stm.setString(1, "O'Donnell");
		stm.setInt(2, 41);
		stm.setNull(3, Types.VARCHAR);
		stm.setDouble(4, 2.5);
		assertEquals("SELECT a FROM t WHERE b LIKE 'O''Donnell' AND c = 41 AND d <> '?' AND e = NULL AND f = 2.5", stm.toString());
	}

	@Test(expected = ParameterIndexOutOfBoundsException.class)
	public void anIndexPastThePlaceholdersIsRefused() throws Exception {
		// Indices start at 1 and there is one placeholder, so both 2 and 0 fall outside.
		StatementFactory.getStatement(connection(), "SELECT a FROM t WHERE b = ?", DebugLevel.ON).setString(2, "x");
	}

	@Test(expected = ParameterIndexOutOfBoundsException.class)
	public void indexZeroIsRefused() throws Exception {
		StatementFactory.getStatement(connection(), "SELECT a FROM t WHERE b = ?", DebugLevel.ON).setInt(0, 1);
	}
}
