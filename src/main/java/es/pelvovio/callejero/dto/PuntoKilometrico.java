/*
 * Mutable serializable record that ties a road and a kilometre mark to a province and an x, y
 * position.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Kilometre point of a road, with the province it lies in and its coordinates.
 */
public class PuntoKilometrico implements Serializable {

	private static final long serialVersionUID = 961842700818213406L;

	private String carretera;
	/**
	 * The kilometre mark is text, not a number, so it is kept exactly as given.
	 */
	private String pk;
	private String provincia;
	/**
	 * Primitive doubles default to 0.0, so an unset position reads as 0, 0 rather than null.
	 */
	private double x;
	private double y;

	public String getCarretera() {
		return carretera;
	}

	public void setCarretera(String carretera) {
		this.carretera = carretera;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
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
