/*
 * Serializable pair of a code and a name for one service type. Both are plain strings, and nothing
 * checks that either is present.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Service type (place subcategory).
 */
public class TipoServicio implements Serializable {

	private static final long serialVersionUID = 3999054193491525912L;

	private String codigo;
	private String nombre;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
