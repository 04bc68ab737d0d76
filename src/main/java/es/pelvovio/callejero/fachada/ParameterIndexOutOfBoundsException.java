/*
 * SQLException subtype with no behaviour of its own, built with or without a message.
 */
package es.pelvovio.callejero.fachada;

import java.sql.SQLException;

public class ParameterIndexOutOfBoundsException extends SQLException {
	
	static final long serialVersionUID = 42L;
	

	public ParameterIndexOutOfBoundsException() {
		super();
	}
	
	public ParameterIndexOutOfBoundsException(String s) {
		super(s);
	}

}
