/*
 * Serializable holder of one road-type name, with a single getter and setter. The name is null
 * until set.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Road type.
 */
public class TipoCarretera implements Serializable {

	private static final long serialVersionUID = 7116415446924605380L;

	private String nombre;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
