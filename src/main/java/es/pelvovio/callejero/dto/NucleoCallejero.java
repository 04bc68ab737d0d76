/*
 * Extends a population-nucleus record with a province name. Constructors take the nucleus fields
 * (id, name, municipality, type, bounding box) directly or copy them from an existing
 * NucleoPoblacion through its getters.
 */
package es.pelvovio.callejero.dto;

import com.fenvoza.sig.util.BBox;

import java.io.Serializable;

public class NucleoCallejero extends NucleoPoblacion implements Serializable {

	private static final long serialVersionUID = 655172107778740459L;
	
	/**
	 * An empty string, not null, whenever a constructor is given no province.
	 */
	private String provincia;
	
	public NucleoCallejero(){
		super();
		this.provincia="";
	}
	
	public NucleoCallejero(int idNucleo, String nombre, String municipio, String tipo,
			BBox extent){
		super(idNucleo, nombre, municipio, tipo, extent);
		this.provincia="";
	}
	
	public NucleoCallejero(int idNucleo, String nombre, String municipio, String tipo,
			BBox extent, String provincia){
		super(idNucleo, nombre, municipio, tipo, extent);
		this.provincia=provincia;
	}
	
	public NucleoCallejero(NucleoPoblacion np){
		super(np.getIdNucleo(), np.getNombre(), np.getMunicipio(),np.getTipo(),np.getExtent());
		this.provincia="";
	}
	
	public NucleoCallejero(NucleoPoblacion np, String provincia){
		super(np.getIdNucleo(), np.getNombre(), np.getMunicipio(),np.getTipo(),np.getExtent());
		this.provincia=provincia;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

}
