/*
 * Holds a municipality's id, its province's id and both names as strings, set through constructors
 * or through setters whose names drop the field prefixes.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

public class Municipio implements Serializable {
	private static final long serialVersionUID = -8697535699960610298L;
	/**
	 * The ids are held as strings, so leading zeros, as in 08, are kept as given.
	 */
	private String nIdMunicipio;
	private String nIdProvincia;
	private String strNombreMunicipio;
	private String strNombreProvincia;

	/**
	 * Leaves all four fields null until setters are called.
	 */
	public Municipio() {
	}
	
	/**
	 * Sets the ids and the municipality name only, so the province name stays null until
	 * setNombreProvincia is called.
	 */
	public Municipio(String idMunicipio, String idProvincia, String nombreMunicipio) {
		
		this.nIdMunicipio = idMunicipio;
		this.nIdProvincia = idProvincia;
		this.strNombreMunicipio = nombreMunicipio;
		
	}
	
	public Municipio(String idMunicipio, String idProvincia, String nombreMunicipio, String nombreProvincia) {
		
		this.nIdMunicipio = idMunicipio;
		this.nIdProvincia = idProvincia;
		this.strNombreMunicipio = nombreMunicipio;
		this.strNombreProvincia = nombreProvincia;
		
	}
	
	public String getIdMunicipio() {
		return nIdMunicipio;
	}

	public void setIdMunicipio(String idMunicipio) {
		this.nIdMunicipio = idMunicipio;
	}

	public String getIdProvincia() {
		return nIdProvincia;
	}

	public void setIdProvincia(String nIdProvincia) {
		this.nIdProvincia = nIdProvincia;
	}

	public String getNombreMunicipio() {
		return strNombreMunicipio;
	}

	public void setNombreMunicipio(String strNombreMunicipio) {
		this.strNombreMunicipio = strNombreMunicipio;
	}

	public String getNombreProvincia() {
		return strNombreProvincia;
	}

	public void setNombreProvincia(String strNombreProvincia) {
		this.strNombreProvincia = strNombreProvincia;
	}
}
