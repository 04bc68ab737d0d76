package es.pelvovio.callejero.fachada;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 *  Utilidades de acceso a BD
 */
public class DBUtils {

	/**
	 * Devuelve la conexión correspondiente a la BD específica.
	 * @return conexión correspondiente al SGBD específico.
	 * @throws NamingException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	public static final Connection getConnection(DBEngine engine) throws NamingException, ClassNotFoundException, SQLException {
		Connection conn = null;
		
		// A null engine throws NullPointerException here. An engine matching neither branch leaves
		// conn null, and that null is returned.
		if(DBEngine.Oracle.compareTo(engine) == 0)
			conn = getOracleConnection();
		else if(DBEngine.PostgreSQL.compareTo(engine) == 0)
			conn = getPostgresConnection();
		
		return conn;
	}
	
	/**
	 * Obtiene una conexión a una base de datos PostgreSQL
	 * @return Connection
	 * @throws NamingException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private static final Connection getPostgresConnection() throws NamingException, ClassNotFoundException, SQLException {
		InitialContext initContext=null;
    	DataSource ds=null;
    	Connection  conn=null;	
    	
    		
    	// Throws ClassNotFoundException if the PostgreSQL driver is not on the classpath. This
    	// happens before any JNDI lookup.
    	Class.forName("org.postgresql.Driver");
		initContext=new InitialContext();
    	// The data source must be bound under this name in the container environment, otherwise
    	// lookup throws NamingException.
    	ds = (DataSource)initContext.lookup("java:/comp/env/jdbc/pggisdb");
		conn=ds.getConnection();
		
		return conn;
	}
	
	/**
	 * Obtiene una conexión a una base de datos Oracle
	 * @return Connection
	 * @throws NamingException
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private static final Connection getOracleConnection() throws NamingException, ClassNotFoundException, SQLException {
		InitialContext initContext=null;
    	DataSource ds=null;
    	Connection  conn=null;	
    	
    		
    	Class.forName("oracle.jdbc.driver.OracleDriver");
		initContext=new InitialContext();
    	ds = (DataSource)initContext.lookup("java:/comp/env/jdbc/oragisdb");
		// The caller owns the returned connection and must close it, as OracleQuery does in its
		// finally block.
		conn=ds.getConnection();
		
		return conn;
	}
}
