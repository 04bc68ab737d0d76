/*
 * Mutable serializable record of a population nucleus: an int id, three text fields and a BBox
 * extent. They are set all at once through the full constructor or one by one through the setters.
 */
package es.pelvovio.callejero.dto;

import com.fenvoza.sig.util.BBox;

import java.io.Serializable;

/**
 * Population nucleus, with the extent of its geometry.
 */
public class NucleoPoblacion implements Serializable {

	private static final long serialVersionUID = 2127112649187772914L;

	private int idNucleo;
	private String nombre;
	private String municipio;
	private String tipo;
	/**
	 * The BBox is held by reference as given, not copied. Serializing succeeds only if the BBox
	 * held is null or is itself serializable.
	 */
	private BBox extent;

	/**
	 * Leaves idNucleo at 0 and every reference null until the setters run.
	 */
	public NucleoPoblacion() {
	}

	public NucleoPoblacion(int idNucleo, String nombre, String municipio, String tipo, BBox extent) {
		this.idNucleo = idNucleo;
		this.nombre = nombre;
		this.municipio = municipio;
		this.tipo = tipo;
		this.extent = extent;
	}

	public int getIdNucleo() {
		return idNucleo;
	}

	public void setIdNucleo(int idNucleo) {
		this.idNucleo = idNucleo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public BBox getExtent() {
		return extent;
	}

	public void setExtent(BBox extent) {
		this.extent = extent;
	}
}
