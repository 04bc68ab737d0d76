package es.pelvovio.callejero.fachada;

import es.pelvovio.callejero.exception.CallejerosWSException;

import java.util.ArrayList;

import org.apache.commons.logging.Log;

/**
 * Implementations return the normalized address text. In Normalization, the three-argument form
 * reads its filter list from configuration.
 */
public interface INormalization {

	/**
	 * @param direccionText
	 * @param engine: identifi. bbdd
	 * @param log
	 * @throws CallejerosWSException 
	 */
	public abstract String normalizador(String direccionText, DBEngine engine, Log log) throws CallejerosWSException;

	/**
	 * @param direccion String to normalized
	 * @param listf Array of string with LIST of filters needed
	 * @param engine identifi. bbdd
	 * @param log
	 * @throws CallejerosWSException 
	 */
	public abstract String normalizador(String direccion,
			ArrayList<String> listf, DBEngine engine, Log log) throws CallejerosWSException;

}
