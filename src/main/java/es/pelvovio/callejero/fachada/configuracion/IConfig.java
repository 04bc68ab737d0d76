package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * Interfaz que contiene los metodos que debe implementar cada clase 
 * que se dedica a generar la respuesta.
 */
public interface IConfig {
	
	/**
	 * Metodo que genera la sql necesaria en consultas postgis para los servicios.
	 * @param request
	 * @param qparams
	 * @return sqlPostgis
	 */
	public String consultaPostgisSQL(Request request, QueryParameters qparams);
	
	/**
	 * Metodo que genera la sql necesaria en consultas oracle para los servicios.
	 * @param request
	 * @param qparams
	 * @return sqlOracle
	 */
	public String consultaOracleSQL(Request request, QueryParameters qparams);

	/**
	 * Metodo que procesa el resultado de la consulta para los servicios.
	 * @param res
	 * @return list<Map<String, Object>>
	 */
    public List<Map<String, Object>> procesarResultado(ResultSet res);
    

}
