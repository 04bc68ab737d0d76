/*
 * Mutable serializable record of one organizational unit: its own id, the ids and names of its
 * type and of its parent unit, contact details, descriptive text fields and two dates. Each id
 * sits beside a separate name field, and nothing in the class keeps the pair consistent, so
 * setting idPadre leaves padre as it was. Every field is a reference and may be null.
 */
package es.pelvovio.callejero.dto;

import java.util.Date;

import java.io.Serializable;

/**
 * Organizational unit of the sede tables (unidad_organizativa). tipoUnidad and padre hold the
 * names of the type and of the parent unit, filled in by the service.
 */
public class OrganizationalUnitModel implements Serializable {

	private static final long serialVersionUID = 6383621941151564658L;

	private Long idUnidad;
	private Long idTipoUnidad;
	private String tipoUnidad;
	/**
	 * Boxed Long, so a unit without a parent can hold null.
	 */
	private Long idPadre;
	private String padre;
	private String nombre;
	private String acronimo;
	/**
	 * Email and web are plain strings with no format check.
	 */
	private String email;
	private String web;
	private String observaciones;
	/**
	 * Propiedad, titularidad and fuente are free text; the class gives them no fixed set of
	 * values.
	 */
	private String propiedad;
	private String titularidad;
	private String fuente;
	/**
	 * java.util.Date is mutable, and both the getter and the setter pass the same object through.
	 * A caller that changes the returned Date changes this record.
	 */
	private Date fechaCreacion;
	private Date fechaBaja;

	public Long getIdUnidad() {
		return idUnidad;
	}

	public void setIdUnidad(Long idUnidad) {
		this.idUnidad = idUnidad;
	}

	public Long getIdTipoUnidad() {
		return idTipoUnidad;
	}

	public void setIdTipoUnidad(Long idTipoUnidad) {
		this.idTipoUnidad = idTipoUnidad;
	}

	public String getTipoUnidad() {
		return tipoUnidad;
	}

	public void setTipoUnidad(String tipoUnidad) {
		this.tipoUnidad = tipoUnidad;
	}

	public Long getIdPadre() {
		return idPadre;
	}

	public void setIdPadre(Long idPadre) {
		this.idPadre = idPadre;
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

	public String getAcronimo() {
		return acronimo;
	}

	public void setAcronimo(String acronimo) {
		this.acronimo = acronimo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getPropiedad() {
		return propiedad;
	}

	public void setPropiedad(String propiedad) {
		this.propiedad = propiedad;
	}

	public String getTitularidad() {
		return titularidad;
	}

	public void setTitularidad(String titularidad) {
		this.titularidad = titularidad;
	}

	public String getFuente() {
		return fuente;
	}

	public void setFuente(String fuente) {
		this.fuente = fuente;
	}

	public Date getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(Date fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public Date getFechaBaja() {
		return fechaBaja;
	}

	public void setFechaBaja(Date fechaBaja) {
		this.fechaBaja = fechaBaja;
	}
}
