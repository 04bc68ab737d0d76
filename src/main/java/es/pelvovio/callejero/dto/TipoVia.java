/*
 * Serializable holder of one street-type name, read and written through a single getter and
 * setter. The name is null until set.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Street type.
 */
public class TipoVia implements Serializable {

	private static final long serialVersionUID = 4834149824444734023L;

	private String nombre;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
