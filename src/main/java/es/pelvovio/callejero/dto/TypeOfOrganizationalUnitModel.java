/*
 * Serializable pair of a boxed Long id and a type name for an organizational unit type. The id can
 * be null until set.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Type of organizational unit.
 */
public class TypeOfOrganizationalUnitModel implements Serializable {

	private static final long serialVersionUID = 7419109646389226381L;

	private Long idTipo;
	private String tipo;

	public Long getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(Long idTipo) {
		this.idTipo = idTipo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
