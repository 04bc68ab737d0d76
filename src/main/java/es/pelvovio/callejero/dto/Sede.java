/*
 * Mutable serializable record of one office: its name, the unit and body it belongs to as names,
 * its street, number and municipality, and an x, y position.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Office of an organizational unit, with its address and coordinates.
 */
public class Sede implements Serializable {

	private static final long serialVersionUID = 2690108489498509147L;

	private String nombre;
	/**
	 * Unit and body are held as text names, not ids, so this record alone cannot be joined back to
	 * OrganizationalUnitModel by key.
	 */
	private String unidadOrganizativa;
	private String organismo;
	private String direccion;
	private String numero;
	private String municipio;
	/**
	 * Primitive doubles, so an office with no position reads as 0.0, 0.0, not null.
	 */
	private double x;
	private double y;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getUnidadOrganizativa() {
		return unidadOrganizativa;
	}

	public void setUnidadOrganizativa(String unidadOrganizativa) {
		this.unidadOrganizativa = unidadOrganizativa;
	}

	public String getOrganismo() {
		return organismo;
	}

	public void setOrganismo(String organismo) {
		this.organismo = organismo;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
