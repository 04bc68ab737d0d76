/*
 * Mutable serializable unit record with underscore accessors, so bean tools see properties
 * id_unidad, id_tipo, tipo and so on. It keeps the ids and names of the unit, of its type and of
 * its parent, and it nests one office object.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Smaller form of the organizational unit model with underscore accessor names, as sent by the web
 * service, with the unit's central office.
 */
public class OrganizationalUnitModelWS implements Serializable {

	private static final long serialVersionUID = 4625344657832734343L;

	private Long id_unidad;
	private Long id_tipo;
	private String tipo;
	private Long id_padre;
	private String padre;
	private String nombre;
	/**
	 * A single nested CentralOfficeModelWS, null until set. Serializing this record also
	 * serializes it, which succeeds only if that type is serializable.
	 */
	private CentralOfficeModelWS sede;

	public Long getId_unidad() {
		return id_unidad;
	}

	public void setId_unidad(Long id_unidad) {
		this.id_unidad = id_unidad;
	}

	public Long getId_tipo() {
		return id_tipo;
	}

	public void setId_tipo(Long id_tipo) {
		this.id_tipo = id_tipo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Long getId_padre() {
		return id_padre;
	}

	public void setId_padre(Long id_padre) {
		this.id_padre = id_padre;
	}

	public String getPadre() {
		return padre;
	}

	public void setPadre(String padre) {
		this.padre = padre;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public CentralOfficeModelWS getSede() {
		return sede;
	}

	public void setSede(CentralOfficeModelWS sede) {
		this.sede = sede;
	}
}
