package es.pelvovio.fass.gis.exceptions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Excepción general del servicio que hereda de Exception para que se controlen todas las excepciones que deriven de ella
 */
public class ServiceException extends Exception {
	
	/**
	 * Atributos
	 */
	private static final Log log = LogFactory.getLog(ServiceException.class);
	
	private static final long serialVersionUID = 42L;
	
	/**
	 * Constructores
	 */
	
	public ServiceException() {
		super();
		// Logging happens when the object is built, so creating one without throwing it still
		// writes an error line.
		log.error("Excepción ServiceException lanzada.");
	}// fin de ServiceException
	
	public ServiceException(String message) {
		super(message);
		log.error("Excepción lanzada con mensaje: " + message);
	}// fin de ServiceException
	
	public ServiceException(String message, Throwable cause) {
		super(message, cause);
		// The cause must not be null: cause.getMessage() would throw NullPointerException before
		// the log call.
		log.error(
				"Excepción lanzada con mensaje: " + message + " y con causa: " + cause.getMessage());
	}// fin de ServiceException
	
	public ServiceException(Throwable cause) {
		super(cause);
		// Same rule: a null cause fails here.
		log.error("Excepción causada: " + cause.getMessage());
	}// fin de ServiceException
}
