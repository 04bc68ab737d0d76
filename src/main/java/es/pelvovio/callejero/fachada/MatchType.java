package es.pelvovio.callejero.fachada;

/**
 *  Clase que identifica el tipo de nivel de proximidad entre la búsqueda y el resultado obtenido.
 */

public class MatchType {

	/**
	 * Nivel no definido.
	 */
	public static final String UNKNOWN = "Unknown";
	/**
	 * Coincidencia con respecto al nombre de la calle
	 */
	public static final String STREET_NAME = "StreetName";
	/**
	 * Coincidencia con respecto al número de la calle.
	 */
	public static final String STREET_NUMBER = "StreetNumber";
	/**
	 * Coincidencia con respecto al tipo de la calle.
	 */
	public static final String STREET_TYPE = "StreetType";
}
