/*
 * Runs an Oracle query whose SQL and parameters come from the IConfig held by Query. runQuery
 * stores the request, has the config write the SQL and fill a new QueryParameters, binds the
 * parameters on a connection from DBUtils, and hands the ResultSet to the config for conversion.
 * The fields keep the state of the last run, so prepareQuery must run before executeQuery. SQL,
 * naming or driver-class errors are logged and give a null result.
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

public class OracleQuery extends Query {
	
	final static Log log = LogFactory.getLog(OracleQuery.class);	
	private boolean debug = true;		
	private QueryParameters qparams = null;
	private Request request = null;
	private String query = null;
	private List<Map<String, Object>> results = null;
	
	public OracleQuery(IConfig config) {
		setConfig(config);
	}
	
	@Override
	public List<Map<String, Object>> runQuery(Request req) {
		// The request must be stored before prepareQuery reads it, and the qparams that
		// prepareQuery creates are the ones executeQuery binds.
		this.request = req;
		this.query = prepareQuery();
		this.results = executeQuery();
		return this.results;
	}
	
	private String prepareQuery() {
		this.qparams = new QueryParameters();
		return this.config.consultaOracleSQL(request, this.qparams);
	}
	

	private List<Map<String, Object>> executeQuery() {
		
		List<Map<String, Object>> results = null;
		ResultSet res = null;
		PreparedStatement stm = null;
		Connection conn = null;
		
		try {
			
			conn = DBUtils.getConnection(DBEngine.Oracle);
			StatementFactory.setDefaultDebug(DebugLevel.ON);
			stm = StatementFactory.getStatement(conn, this.query);
			
			// JDBC parameter indices start at 1, so entry i is bound at index i + 1.
			for(int i = 0; i < this.qparams.size(); i++) {
				if(this.debug)
					this.setParameter(stm, i + 1, this.qparams.getValue(i), this.qparams.getType(i));
				else
					stm.setObject(i + 1, this.qparams.getValue(i), this.qparams.getType(i));
			}
			
			OracleQuery.log.info("Running query:" + stm.toString());
			res = stm.executeQuery();
			results = this.processResults(res);
			
		} catch(SQLException sqle) {
			OracleQuery.log.error("Exception: SQLException", sqle);
		} catch (NamingException ne) {
			OracleQuery.log.error("Exception: NamingException", ne);
		} catch (ClassNotFoundException cnfe) {
			OracleQuery.log.error("Exception: ClassNotFoundException", cnfe);
		} finally {
			// The statement is closed before its connection; failures on close are only logged,
			// without the exception.
			if (stm != null) {
				try {
					stm.close();
					stm = null;
				} catch (SQLException sqle) {
					OracleQuery.log.error("Exception: SQLException");
				}
			}
			if(conn != null){
		         try{				
		        	conn.close();	
		        	conn = null;
	             }catch(SQLException sqle){					 
	            	 OracleQuery.log.error("Exception: SQLException");
	           }		 
	        }
		}
		// Stays null when any caught exception occurred before processResults.
		return results;
	}
	
	private List<Map<String, Object>> processResults(ResultSet res) {		
		return this.config.procesarResultado(res);
	}
	
	/**
	 * Chooses a typed setter from the JDBC type code; the value must be the matching Java class
	 * (Types.NUMERIC expects BigDecimal) or the cast fails, and any other type code throws
	 * IllegalArgumentException.
	 */
	private void setParameter(
			PreparedStatement stm,
			int index,
			Object value,
			int type) throws SQLException {
		
		switch (type) {
		case Types.INTEGER:
			stm.setInt(index, ((Integer) value).intValue());
			break;
		case Types.DOUBLE:
			stm.setDouble(index, ((Double) value).doubleValue());
			break;
		case Types.VARCHAR:
			stm.setString(index, (String) value);
			break;
		case Types.NUMERIC:
			stm.setBigDecimal(index, (BigDecimal) value);
			break;
		default:
			throw new IllegalArgumentException("Not implemented for SQL type " + type); 
		}		
	}
}
