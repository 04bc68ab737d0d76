/*
 * Serializable pair of a version string and a date string. The date is kept as text, so no parsing
 * or format check happens here.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Version and date of the web services.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 4922454750953524177L;

	private String version;
	private String fecha;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
