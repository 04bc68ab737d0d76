/*
 * Holds one postal address as the nine values given to its constructor, both split into parts and
 * as whole text before and after normalising; setters replace single parts afterwards. Nothing
 * here checks the values or keeps the whole-text forms in step with the parts, so a caller that
 * changes a part must update the text forms too.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

public class Address implements Serializable{
	
	private static final long serialVersionUID = 8773882026799248434L;
	
	private String TipoVia;
	private String NombreVia;
	private String NumeroPortal;
	private String Municipio;
	private String Provincia;
	/**
	 * The postal code is kept as an int, so leading zeros are lost: a code written 08001 is stored
	 * and returned as 8001, and callers that need five digits must pad it.
	 */
	private int CodigoPostal;
	private String Complementos;
	private String DireccionSinNormalizar;
	private String DireccionNormalizada;

	
	/**
	 * Arguments are stored in the order given, and all but the postal code are strings, so swapped
	 * arguments still compile; none is checked, and null is kept as is.
	 */
	public Address(String tipovia, String nombrevia, String numeroportal, String municipio, String provincia,
			int codigopostal, String complementos, String direccionsinnormalizar, String direccionnormalizada) {
		this.TipoVia = tipovia;
		this.NombreVia = nombrevia;
		this.NumeroPortal = numeroportal;
		this.Municipio = municipio;
		this.Provincia = provincia;
		this.CodigoPostal = codigopostal;
		this.Complementos = complementos;
		this.DireccionSinNormalizar = direccionsinnormalizar;
		this.DireccionNormalizada = direccionnormalizada;
	}
	
	
	public String getTipoVia() {
		return TipoVia;
	}


	public void setTipoVia(String tipoVia) {
		TipoVia = tipoVia;
	}


	public String getNombreVia() {
		return NombreVia;
	}


	public void setNombreVia(String nombreVia) {
		NombreVia = nombreVia;
	}


	public String getNumeroPortal() {
		return NumeroPortal;
	}


	public void setNumeroPortal(String numeroPortal) {
		NumeroPortal = numeroPortal;
	}


	public String getMunicipio() {
		return Municipio;
	}


	public void setMunicipio(String municipio) {
		Municipio = municipio;
	}


	public String getProvincia() {
		return Provincia;
	}


	public void setProvincia(String provincia) {
		Provincia = provincia;
	}


	public int getCodigoPostal() {
		return CodigoPostal;
	}


	public void setCodigoPostal(int codigoPostal) {
		CodigoPostal = codigoPostal;
	}


	public String getComplementos() {
		return Complementos;
	}


	public void setComplementos(String complementos) {
		Complementos = complementos;
	}


	public String getDireccionSinNormalizar() {
		return DireccionSinNormalizar;
	}


	public void setDireccionSinNormalizar(String direccionSinNormalizar) {
		DireccionSinNormalizar = direccionSinNormalizar;
	}


	public String getDireccionNormalizada() {
		return DireccionNormalizada;
	}


	public void setDireccionNormalizada(String direccionNormalizada) {
		DireccionNormalizada = direccionNormalizada;
	}

	
}
