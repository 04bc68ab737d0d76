/*
 * Mutable serializable record of one street: its name, number, type, municipality, label text and
 * portal letter, plus its position, a similarity score and a result type.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

/**
 * Street read from a geocoder reply.
 */
public class Via implements Serializable {

	private static final long serialVersionUID = 3772143984608496025L;

	private String nombre;
	/**
	 * Primitive int, so a street without a number reads as 0, not null.
	 */
	private int numero;
	private String tipo;
	private String municipio;
	private String rotulo;
	private String letra;
	/**
	 * Coordinates are primitive doubles and default to 0.0 when not set.
	 */
	private double coordenadaX;
	private double coordenadaY;
	/**
	 * The score is stored as given; this class neither bounds it nor normalizes it.
	 */
	private double similarity;
	/**
	 * The result type is free text, with no fixed set of values in this class.
	 */
	private String tipoResultado;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getRotulo() {
		return rotulo;
	}

	public void setRotulo(String rotulo) {
		this.rotulo = rotulo;
	}

	public String getLetra() {
		return letra;
	}

	public void setLetra(String letra) {
		this.letra = letra;
	}

	public double getCoordenadaX() {
		return coordenadaX;
	}

	public void setCoordenadaX(double coordenadaX) {
		this.coordenadaX = coordenadaX;
	}

	public double getCoordenadaY() {
		return coordenadaY;
	}

	public void setCoordenadaY(double coordenadaY) {
		this.coordenadaY = coordenadaY;
	}

	public double getSimilarity() {
		return similarity;
	}

	public void setSimilarity(double similarity) {
		this.similarity = similarity;
	}

	public String getTipoResultado() {
		return tipoResultado;
	}

	public void setTipoResultado(String tipoResultado) {
		this.tipoResultado = tipoResultado;
	}
}
