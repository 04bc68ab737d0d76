/*
 * Mutable serializable record of a named place with its municipality name and an x, y position.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Point of interest, with its municipality and coordinates.
 */
public class Servicio implements Serializable {

	private static final long serialVersionUID = 4920676537063858277L;

	private String alias;
	private String nombreMunicipio;
	/**
	 * Primitive coordinates default to 0.0 when not set, so a missing position cannot be told
	 * apart from a real 0.
	 */
	private double x;
	private double y;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNombreMunicipio() {
		return nombreMunicipio;
	}

	public void setNombreMunicipio(String nombreMunicipio) {
		this.nombreMunicipio = nombreMunicipio;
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
