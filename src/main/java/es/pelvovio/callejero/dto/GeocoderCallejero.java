/*
 * Holds one geocoding result plus two extra strings, a locality name and a city name, on top of
 * the GeocoderResult fields. Constructors either take the base fields one by one or copy them from
 * an existing GeocoderResult through its getters, and the extra names are empty strings unless
 * passed in.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

public class GeocoderCallejero extends GeocoderResult implements Serializable {

	private static final long serialVersionUID = -8697535699964610291L;

	/**
	 * Every constructor that does not receive these names sets them to an empty string rather than
	 * leaving them null.
	 */
	private String localityName;
    private String cityName;
	
	public GeocoderCallejero() {
		super();
		this.localityName="";
		this.cityName="";
	}
		
	public GeocoderCallejero(String streetName, int streetNumber,
			String streetType, String locality, String rotulo, String letra, 
			double coordinateX, double coordinateY, String matchLevel,
			String resultType) 
	{
		super(streetName, streetNumber, streetType, locality, rotulo, letra, coordinateX,
				coordinateY, matchLevel, resultType);
		this.localityName="";
		this.cityName="";
	}	
	
	public GeocoderCallejero(String streetName, int streetNumber,
			String streetType, String locality, String localityName, String rotulo, String letra,
			double coordinateX, double coordinateY, String matchLevel,
			String resultType, String cityName) 
	{
		super(streetName, streetNumber, streetType, locality, rotulo, letra, coordinateX,
				coordinateY, matchLevel, resultType);
		this.localityName=localityName;
		this.cityName=cityName;
	}
	
	/**
	 * The ten-argument super call carries no similarity value, so similarity is copied in a
	 * separate setSimilarity step after construction.
	 */
	public GeocoderCallejero(GeocoderResult gr){
		super(gr.getStreetName(), gr.getStreetNumber(), gr.getStreetType(), gr.getLocality(), 
				gr.getRotulo(), gr.getLetra(), gr.getCoordinateX(), gr.getCoordinateY(), gr.getMatchLevel(), 
				gr.getResultType());
		super.setSimilarity(gr.getSimilarity());
		this.localityName="";
		this.cityName="";
	}
	
	/**
	 * Same field copy as the one-argument form, but both names come from the caller as given, null
	 * included.
	 */
	public GeocoderCallejero(GeocoderResult gr, String localityName, String cityName){
		super(gr.getStreetName(), gr.getStreetNumber(), gr.getStreetType(), gr.getLocality(), 
				gr.getRotulo(), gr.getLetra(), gr.getCoordinateX(), gr.getCoordinateY(), gr.getMatchLevel(), 
				gr.getResultType());
		super.setSimilarity(gr.getSimilarity());
		this.localityName=localityName;
		this.cityName=cityName;
	}
	
	public String getLocalityName() {
		return localityName;
	}
	public void setLocalityName(String localityName) {
		this.localityName = localityName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	
}
