package es.pelvovio.fass.gis.exceptions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Excepción de Configuración que se lanza por cualquier incidencia al preparar el servicio.
 */
public class ConfigurationException extends ServiceException {
	
	/**
	 * Atributos
	 */
	private static final Log log = LogFactory.getLog(ConfigurationException.class);

	static final long serialVersionUID = 42L;

	/**
	 * Constructores
	 */
	public ConfigurationException() {
		// Every constructor logs at error level here and again in ServiceException, so each
		// instance writes two error lines.
		super();
		log.error("Excepción ConfigurationException lanzada.");
	}// Constructor

	public ConfigurationException(String message, Throwable cause) {
		// The cause must not be null, because its message is read for the log.
		super(message, cause);
		log.error(
				"Excepción lanzada con mensaje: " + message + " y con causa: " + cause.getMessage());
	}// Constructor

	public ConfigurationException(String message) {
		super(message);
		log.error("Excepción lanzada con mensaje: " + message);
	}// Constructor

	public ConfigurationException(Throwable cause) {
		super(cause);
		log.error("Excepción causada: " + cause.getMessage());
	}// Constructor

}// fin de la clase
