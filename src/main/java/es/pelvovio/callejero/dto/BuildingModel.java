/*
 * Mutable serializable record of one building's address parts and coordinates, filled and read
 * through its getters and setters. Every field is a wrapper or a String, so each can be null when
 * the source has no value. Nothing checks that street, number or coordinates are present or agree
 * with each other.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Building of the sede tables (edificio_ja).
 */
public class BuildingModel implements Serializable {

	private static final long serialVersionUID = 4149446969991618823L;

	/**
	 * Boxed Long, so a building with an unknown id can hold null.
	 */
	private Long idEdificio;
	private String nombre;
	private String tipoVia;
	private String via;
	/**
	 * The portal number is text, so non-numeric forms fit as well as plain numbers. The portal
	 * letter is kept apart in letraPortal.
	 */
	private String numPortal;
	private String letraPortal;
	private String distritoPostal;
	private String municipio;
	private String provincia;
	/**
	 * Coordinates are Double rather than double, so a building with no position keeps null instead
	 * of 0.0. Unboxing a null into a double throws NullPointerException.
	 */
	private Double coordX;
	private Double coordY;

	public Long getIdEdificio() {
		return idEdificio;
	}

	public void setIdEdificio(Long idEdificio) {
		this.idEdificio = idEdificio;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTipoVia() {
		return tipoVia;
	}

	public void setTipoVia(String tipoVia) {
		this.tipoVia = tipoVia;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getNumPortal() {
		return numPortal;
	}

	public void setNumPortal(String numPortal) {
		this.numPortal = numPortal;
	}

	public String getLetraPortal() {
		return letraPortal;
	}

	public void setLetraPortal(String letraPortal) {
		this.letraPortal = letraPortal;
	}

	public String getDistritoPostal() {
		return distritoPostal;
	}

	public void setDistritoPostal(String distritoPostal) {
		this.distritoPostal = distritoPostal;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public Double getCoordX() {
		return coordX;
	}

	public void setCoordX(Double coordX) {
		this.coordX = coordX;
	}

	public Double getCoordY() {
		return coordY;
	}

	public void setCoordY(Double coordY) {
		this.coordY = coordY;
	}
}
