/*
 * Mutable serializable building record whose accessors contain underscores, so bean tools see
 * properties named id_edificio, tipo_via and so on. It has no building name and no portal letter,
 * and it uses distrito where BuildingModel has distritoPostal.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Smaller form of the building model with underscore accessor names, as sent by the web service.
 */
public class BuildingModelWS implements Serializable {

	private static final long serialVersionUID = 832657329141799495L;

	/**
	 * Field names differ from BuildingModel's, so copying between the two has to map each field by
	 * hand. A copier that matches by name would miss most of them.
	 */
	private Long id_edificio;
	private String tipo_via;
	private String nombre_via;
	private String num_portal;
	private String distrito;
	private String municipio;
	private String provincia;
	/**
	 * Boxed, so a missing coordinate stays null.
	 */
	private Double coord_x;
	private Double coord_y;

	public Long getId_edificio() {
		return id_edificio;
	}

	public void setId_edificio(Long id_edificio) {
		this.id_edificio = id_edificio;
	}

	public String getTipo_via() {
		return tipo_via;
	}

	public void setTipo_via(String tipo_via) {
		this.tipo_via = tipo_via;
	}

	public String getNombre_via() {
		return nombre_via;
	}

	public void setNombre_via(String nombre_via) {
		this.nombre_via = nombre_via;
	}

	public String getNum_portal() {
		return num_portal;
	}

	public void setNum_portal(String num_portal) {
		this.num_portal = num_portal;
	}

	public String getDistrito() {
		return distrito;
	}

	public void setDistrito(String distrito) {
		this.distrito = distrito;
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

	public Double getCoord_x() {
		return coord_x;
	}

	public void setCoord_x(Double coord_x) {
		this.coord_x = coord_x;
	}

	public Double getCoord_y() {
		return coord_y;
	}

	public void setCoord_y(Double coord_y) {
		this.coord_y = coord_y;
	}
}
