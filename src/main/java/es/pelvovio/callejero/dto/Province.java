/*
 * Serializable holder of a single province name, read and written through one getter and setter
 * pair. The name is null until set.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Province name.
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 3728666451394656987L;

	private String nombre;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
