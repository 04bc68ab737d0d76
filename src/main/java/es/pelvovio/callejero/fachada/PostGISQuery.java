/*
 * Runs a street-directory query against PostgreSQL and returns its rows as column maps. runQuery
 * stores the request, asks the config to build the SQL text while it fills a fresh
 * QueryParameters, then executeQuery binds those values in order and hands the open result set
 * back to the config for conversion. Request, SQL text, parameters and results live in instance
 * fields that each call overwrites. Checked database and lookup failures are logged and turn into
 * a null result, not a thrown exception.
 */
package es.pelvovio.callejero.fachada;

import es.pelvovio.callejero.fachada.configuracion.IConfig;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostGISQuery extends Query
{

	static final Log log = LogFactory.getLog(PostGISQuery.class);

	/**
	 * While true, every parameter goes through setParameter, which accepts only four SQL types;
	 * when false, setObject binds the value with its declared type code.
	 */
	private boolean debug = true;

	private QueryParameters qparams = null;
	private Request request = null;
	private String query = null;
	private List<Map<String, Object>> results = null;
	

	public PostGISQuery(IConfig config)
	{
		setConfig(config);
	}

	public List<Map<String, Object>> runQuery(Request req)
	{

		this.request = req;

		this.query = prepareQuery();

		this.results = executeQuery();

		return this.results;
	}

	private String prepareQuery()
	{
		qparams = new QueryParameters();

		// The config fills qparams in placeholder order as it builds the SQL, so the returned text
		// and the parameter list must be used together.
		return config.consultaPostgisSQL(this.request, this.qparams);
	}

	private List<Map<String, Object>> executeQuery()
	{
		List<Map<String, Object>> results = null;

		ResultSet res = null;
		PreparedStatement stm = null;
		Connection conn = null;

		try
		{
			conn = DBUtils.getConnection(DBEngine.PostgreSQL);

			StatementFactory.setDefaultDebug(DebugLevel.ON);
			stm = StatementFactory.getStatement(conn, query);

			// JDBC placeholders count from 1, so list entry i=0 binds to placeholder 1.
			for (int i = 0; i < qparams.size(); i++)
			{
				if (debug)
				{
					setParameter(stm, i + 1, qparams.getValue(i), qparams.getType(i));
				}
				else
				{
					stm.setObject(i + 1, qparams.getValue(i), qparams.getType(i));
				}
			}

			log.info("Running query:" +  stm.toString());
			
			res = stm.executeQuery();

			// Conversion happens here, before the finally block closes the statement and
			// connection, while the result set can still be read.
			results = processResults(res);
			
		} catch (SQLException sqle)
		{
			log.error("Exception: SQLException", sqle);
		} catch (NamingException ne)
		{
			log.error("Exception: NamingException", ne);
		} catch (ClassNotFoundException cnfe)
		{
			log.error("Exception: ClassNotFoundException", cnfe);
		} finally
		{
			if (stm != null)
			{
				try
				{
					stm.close();
					stm = null;
				} catch (SQLException sqle)
				{
					log.error("Exception: SQLException");
				}
			}
			if (conn != null)
			{
				try
				{
					conn.close();
					conn = null;
				} catch (SQLException sqle)
				{
					log.error("Exception: SQLException");
				}
			}
		}

		// Stays null if any of the caught exceptions occurred before processResults finished.
		return results;
	}

	private List<Map<String, Object>> processResults(ResultSet res)
	{
		return config.procesarResultado(res);
	}

	/**
	 * Casts the value to the Java class that matches its type code, e.g. Types.INTEGER with
	 * Integer 7 calls setInt(index, 7); a mismatched class raises ClassCastException, and any
	 * other code raises IllegalArgumentException, neither of which executeQuery's catch blocks
	 * handle.
	 */
	private void setParameter(PreparedStatement stm, int index, Object value, int type) throws SQLException
	{

		switch (type)
		{

		case Types.INTEGER:
			stm.setInt(index, ((Integer) value).intValue());
			break;

		case Types.DOUBLE:
			stm.setDouble(index, ((Double) value).doubleValue());
			break;

		case Types.NUMERIC:
			stm.setBigDecimal(index, (BigDecimal) value);
			break;

		case Types.VARCHAR:
			stm.setString(index, (String) value);
			break;

		default:
			throw new IllegalArgumentException("Not implemented for SQL type " + type);
		}
	}

}
