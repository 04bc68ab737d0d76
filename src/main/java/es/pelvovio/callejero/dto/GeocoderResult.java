/*
 * Holds one result of a geocoding match: the street type, name and number found, locality, the
 * rotulo and letra values, X and Y coordinates, match level, result type, a similarity score and
 * text for when there is no match. Values are filled through either constructor and then the
 * setters; the class only stores them and does no matching.
 */
package es.pelvovio.callejero.dto;

import java.io.Serializable;

public class GeocoderResult implements Serializable  {
	
	  
	private static final long serialVersionUID = -8697535699964610298L;
	private String  streetName;
	/**
	 * The street number is an int, so it reads as 0 rather than null when none has been set.
	 */
	private int     streetNumber;
	private String  streetType;
	private String  locality; // localidad
	private String  rotulo;
	private String  letra;
	private double  coordinateX;
	private double  coordinateY;
	private String  matchLevel;
	private String  resultType;
	/**
	 * Similarity is a double with no range enforced here; any value passed is kept.
	 */
	private double  similarity;
	
	private String noMatchInfo;
	
	public String getNoMatchInfo() {
		return noMatchInfo;
	}
	public void setNoMatchInfo(String noMatchInfo) {
		this.noMatchInfo = noMatchInfo;
	}
	public double getSimilarity() {
		return similarity;
	}
	public void setSimilarity(double similarity) {
		this.similarity = similarity;
	}
	/**
	 * Starts every string as empty and every number at zero, so getters return "" rather than null
	 * until a setter puts something else.
	 */
	public GeocoderResult(){
		streetName = "";
		streetNumber = 0;
		streetType = "";
		locality  = "";
		rotulo = "";
		letra  = "";
		coordinateX = 0;
		coordinateY = 0;
		matchLevel = "";
		resultType = "";
		similarity = 0;
		noMatchInfo = "";
	}
	/**
	 * Takes ten values but not similarity or noMatchInfo: similarity stays 0.0 and noMatchInfo
	 * stays null, unlike the no-argument constructor, which sets it to "".
	 */
	public GeocoderResult(String streetName, int streetNumber, String streetType, String locality, String rotulo,
							String letra, double coordinateX, double coordinateY, String matchLevel, String resultType) {
		super();
		this.streetName = streetName;
		this.streetNumber = streetNumber;
		this.streetType = streetType;
		this.locality = locality;
		this.rotulo = rotulo;
		this.letra = letra;
		this.coordinateX = coordinateX;
		this.coordinateY = coordinateY;
		this.matchLevel = matchLevel;
		this.resultType = resultType;
	}
	public double getCoordinateX() {
		return coordinateX;
	}
	public double getCoordinateY() {
		return coordinateY;
	}
	public String getLetra() {
		return letra;
	}
	public String getLocality() {
		return locality;
	}
	public String getMatchLevel() {
		return matchLevel;
	}
	public String getRotulo() {
		return rotulo;
	}
	public String getStreetName() {
		return streetName;
	}
	public int getStreetNumber() {
		return streetNumber;
	}
	public String getStreetType() {
		return streetType;
	}
	public void setCoordinateX(double coordinateX) {
		this.coordinateX = coordinateX;
	}
	public void setCoordinateY(double coordinateY) {
		this.coordinateY = coordinateY;
	}
	public void setLetra(String letra) {
		this.letra = letra;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public void setMatchLevel(String matchLevel) {
		this.matchLevel = matchLevel;
	}
	public void setRotulo(String rotulo) {
		this.rotulo = rotulo;
	}
	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
	public void setStreetNumber(int streetNumber) {
		this.streetNumber = streetNumber;
	}
	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}
	public String getResultType() {
		return resultType;
	}
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}
}
