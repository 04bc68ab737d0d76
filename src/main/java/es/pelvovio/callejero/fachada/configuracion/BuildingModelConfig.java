/*
 * Builds parameterised SQL against a building table for Oracle or PostGIS, then turns the returned
 * rows into BuildingModel objects. The column-name fields are read by all three steps:
 * consultaOracleSQL or consultaPostgisSQL writes them into the SQL text, procesarResultado reads
 * result columns by those names and stores them as map keys, and generarRespuesta looks the same
 * keys up again. Any setter call therefore changes the query, the row reading and the mapping
 * together, and it must happen before the query is built. Each filter value is added to
 * QueryParameters in the same order as its "?" placeholder appears in the text.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.BuildingModel;
import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.RequestKeys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the configurable names of the table and its columns together with the query-building and
 * result-mapping logic for buildings.
 */
public class BuildingModelConfig implements IConfig{

	
	/**
	 * Each column name below is concatenated into the SQL as-is and is also the key of the per-row
	 * maps, so a value must be a plain identifier that the select list and the result set both
	 * use.
	 */
	private String idEdificioColumn = "id_edificio";
	private String nombreColumn = "nombre";
	private String fechaBajaColumn = "fecha_baja";
	private String codigoPostalColumn = "codigo_postal";
	
	private String letraPortalColumn = "letra_portal";
	private String streetNameColumn = "nom_via";
	private String streetTypeColumn = "tipo_via";
	private String municipioColumn = "nom_municipio";
	private String provinciaColumn = "nom_provincia";
	private String numberPortalColumn = "num_portal";
	private String cordXColumn = "coord_x";
	private String cordYColumn = "coord_y";
	
	/**
	 * Table or view name placed after "from" in both select statements.
	 */
	private String featureType = "edificio_ja";
	private String geometryPostgisColumn = "geom";
	private String geometryOracleColumn = "geometry";

	private String geometria = "";
	
	/**
	 * @return the idEdificioColumn
	 */
	public String getIdEdificioColumn() {
		return idEdificioColumn;
	}


	/**
	 * @param idEdificioColumn the idEdificioColumn to set
	 */
	public void setIdEdificioColumn(String idEdificioColumn) {
		this.idEdificioColumn = idEdificioColumn;
	}


	/**
	 * @return the nombreColumn
	 */
	public String getNombreColumn() {
		return nombreColumn;
	}


	/**
	 * @param nombreColumn the nombreColumn to set
	 */
	public void setNombreColumn(String nombreColumn) {
		this.nombreColumn = nombreColumn;
	}


	public String getFechaBajaColumn() {
		return fechaBajaColumn;
	}

	public void setFechaBajaColumn(String fechaBajaColumn) {
		this.fechaBajaColumn = fechaBajaColumn;
	}

	/**
	 * @return the codigoPostalColumn
	 */
	public String getCodigoPostalColumn() {
		return codigoPostalColumn;
	}


	/**
	 * @param codigoPostalColumn the codigoPostalColumn to set
	 */
	public void setCodigoPostalColumn(String codigoPostalColumn) {
		this.codigoPostalColumn = codigoPostalColumn;
	}


	/**
	 * @return the letraPortalColumn
	 */
	public String getLetraPortalColumn() {
		return letraPortalColumn;
	}

	/**
	 * @param letraPortalColumn the letraPortalColumn to set
	 */
	public void setLetraPortalColumn(String letraPortalColumn) {
		this.letraPortalColumn = letraPortalColumn;
	}

	/**
	 * @return the streetNameColumn
	 */
	public String getStreetNameColumn() {
		return streetNameColumn;
	}

	/**
	 * @param streetNameColumn the streetNameColumn to set
	 */
	public void setStreetNameColumn(String streetNameColumn) {
		this.streetNameColumn = streetNameColumn;
	}

	/**
	 * @return the streetTypeColumn
	 */
	public String getStreetTypeColumn() {
		return streetTypeColumn;
	}

	/**
	 * @param streetTypeColumn the streetTypeColumn to set
	 */
	public void setStreetTypeColumn(String streetTypeColumn) {
		this.streetTypeColumn = streetTypeColumn;
	}

	/**
	 * @return the municipioColumn
	 */
	public String getMunicipioColumn() {
		return municipioColumn;
	}

	/**
	 * @param municipioColumn the municipioColumn to set
	 */
	public void setMunicipioColumn(String municipioColumn) {
		this.municipioColumn = municipioColumn;
	}

	/**
	 * @return the provinciaColumn
	 */
	public String getProvinciaColumn() {
		return provinciaColumn;
	}

	/**
	 * @param provinciaColumn the provinciaColumn to set
	 */
	public void setProvinciaColumn(String provinciaColumn) {
		this.provinciaColumn = provinciaColumn;
	}

	/**
	 * @return the numberPortalColumn
	 */
	public String getNumberPortalColumn() {
		return numberPortalColumn;
	}

	/**
	 * @param numberPortalColumn the numberPortalColumn to set
	 */
	public void setNumberPortalColumn(String numberPortalColumn) {
		this.numberPortalColumn = numberPortalColumn;
	}


	/**
	 * @return the cordXColumn
	 */
	public String getCordXColumn() {
		return cordXColumn;
	}


	/**
	 * @param cordXColumn the cordXColumn to set
	 */
	public void setCordXColumn(String cordXColumn) {
		this.cordXColumn = cordXColumn;
	}


	/**
	 * @return the cordYColumn
	 */
	public String getCordYColumn() {
		return cordYColumn;
	}


	/**
	 * @param cordYColumn the cordYColumn to set
	 */
	public void setCordYColumn(String cordYColumn) {
		this.cordYColumn = cordYColumn;
	}


	/**
	 * @return the featureType
	 */
	public String getFeatureType() {
		return featureType;
	}

	/**
	 * @param featureType the featureType to set
	 */
	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}


	/**
	 * @return the geometryPostgisColumn
	 */
	public String getGeometryPostgisColumn() {
		return geometryPostgisColumn;
	}

	/**
	 * @param geometryPostgisColumn the geometryPostgisColumn to set
	 */
	public void setGeometryPostgisColumn(String geometryPostgisColumn) {
		this.geometryPostgisColumn = geometryPostgisColumn;
	}

	/**
	 * @return the geometryOracleColumn
	 */
	public String getGeometryOracleColumn() {
		return geometryOracleColumn;
	}

	/**
	 * @param geometryOracleColumn the geometryOracleColumn to set
	 */
	public void setGeometryOracleColumn(String geometryOracleColumn) {
		this.geometryOracleColumn = geometryOracleColumn;
	}



	/**
	 * @return the geometry
	 */
	public String getGeometria() {
		return geometria;
	}


	/**
	 * @param geometria the geometry to set
	 */
	public void setGeometria(String geometria) {
		this.geometria = geometria;
	}

	/**
	 * The select list carries eleven columns and no geometry column; procesarResultado reads
	 * exactly these eleven by name, so a column added here is not returned unless it is read there
	 * too.
	 */
	public String selectConsultaPostgisSQL () {
		return "select " + getIdEdificioColumn() + "," + getCodigoPostalColumn() + "," + getStreetNameColumn() + "," + getStreetTypeColumn() + "," +getProvinciaColumn() + "," 
		+ getMunicipioColumn() + "," + getCordYColumn() + "," + getCordXColumn() + ","+ getNombreColumn() + "," + getLetraPortalColumn() + "," + getNumberPortalColumn()
		+ " from " + getFeatureType();

	}

	/**
	 * Produces the same text as selectConsultaPostgisSQL; both are kept so each database path has
	 * its own select.
	 */
	public String selectConsultaOracleSQL () {
		return "select " + getIdEdificioColumn() + "," + getCodigoPostalColumn() + "," + getStreetNameColumn() + "," + getStreetTypeColumn() + "," +getProvinciaColumn() + "," 
		+ getMunicipioColumn() + "," + getCordYColumn() + "," + getCordXColumn() + ","+ getNombreColumn() + "," + getLetraPortalColumn() + "," + getNumberPortalColumn()
		+ " from " + getFeatureType();

	}


	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {

		StringBuilder q = new StringBuilder();

		// The builder was just created and is still empty, so the else branch is the one taken and
		// the key lookup becomes the whole WHERE clause, with no other filter added.
		if (request.hasParam(RequestKeys.PK)) {//si exsiste el parametro identificador..
			if (q.length() > 0) {
				q.append(" AND ");
			}else{


				// The key must arrive as a numeric String: a non-String value throws
				// ClassCastException and non-digits throw NumberFormatException, both uncaught
				// here.
				Integer j = Integer.valueOf((String)request.getParam(RequestKeys.PK));		

				q.append(" WHERE "+ getIdEdificioColumn() +" = ? ");
				qparams.addParameter(j, Types.INTEGER);
			}

		}else{				

			// Filters are applied only when both province and street name are present; with either
			// one missing, no WHERE is appended and the whole table is selected.
			if(request.hasParam(RequestKeys.Provincia) && request.hasParam(RequestKeys.Name_via) ){
				//si existe el parametro provincia y nombre deb ia		
				if (request.hasParam(RequestKeys.Provincia)) {
					if (q.length() > 0) {
						q.append(" and ");
					}else{
						// Opens the parenthesis that the street-name condition closes, so the
						// province condition always starts the group and the street name always
						// ends it.
						q.append(" where ( ");
					}
					q.append(getProvinciaColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Provincia),Types.VARCHAR);

				}
				// Each optional filter adds " and col = ?" and its value in the same order, so
				// placeholder and parameter positions stay aligned: province, number, street type,
				// locality, name, postal code, letter, street name.
				if (request.hasParam(RequestKeys.Number)) {
					q.append(" and ");
					q.append(getNumberPortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Number),Types.VARCHAR);
				}
				if (request.hasParam(RequestKeys.TypeStreet)) {
					q.append(" and ");
					q.append(getStreetTypeColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.TypeStreet),Types.VARCHAR);

				}
				if (request.hasParam(RequestKeys.Locality)) {
					q.append(" and ");
					q.append(getMunicipioColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Locality),Types.VARCHAR);				
				}

				if (request.hasParam(RequestKeys.Name)) {
					q.append(" and ");
					q.append(getNombreColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
				}

				if (request.hasParam(RequestKeys.CodPostal)) {
					q.append(" and ");
					q.append(getCodigoPostalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.CodPostal),Types.VARCHAR);
				}

				if (request.hasParam(RequestKeys.Letra)) {
					q.append(" and ");
					q.append(getLetraPortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Letra),Types.VARCHAR);
				}
				if (request.hasParam(RequestKeys.Name_via)) {
					q.append(" and ");						
					// The street-name condition is appended last because it closes the group.
					// Example: province "X" and street "gran via" give " where ( nom_provincia = ?
					// and nom_via like ?)" with parameters "X" and "%gran%via%".
					q.append(getStreetNameColumn() + " like ?" + ")");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name_via).toString()),Types.VARCHAR);
				}													
			}				
		}
		// The WHERE text is appended directly to the select, which ends at the table name, so q
		// supplies its own leading space.
		return selectConsultaOracleSQL() + q.toString();
	}

	/**
	 * Same clause building as consultaOracleSQL, except for the select it prefixes; a change to
	 * the filters has to be made in both methods to keep the two databases returning the same
	 * rows.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();

		if (request.hasParam(RequestKeys.PK)) {//si exsiste el parametro identificador..
			if (q.length() > 0) {
				q.append(" AND ");
			}else{


				Integer j = Integer.valueOf((String)request.getParam(RequestKeys.PK));		

				q.append(" WHERE "+ getIdEdificioColumn() +" = ? ");
				qparams.addParameter(j, Types.INTEGER);
			}

		}else{				

			if(request.hasParam(RequestKeys.Provincia) && request.hasParam(RequestKeys.Name_via) ){
				//si existe el parametro provincia y nombre deb ia		
				if (request.hasParam(RequestKeys.Provincia)) {
					if (q.length() > 0) {
						q.append(" and ");
					}else{
						q.append(" where ( ");
					}
					q.append(getProvinciaColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Provincia),Types.VARCHAR);

				}
				if (request.hasParam(RequestKeys.Number)) {
					q.append(" and ");
					q.append(getNumberPortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Number),Types.VARCHAR);
				}
				if (request.hasParam(RequestKeys.TypeStreet)) {
					q.append(" and ");
					q.append(getStreetTypeColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.TypeStreet),Types.VARCHAR);

				}
				if (request.hasParam(RequestKeys.Locality)) {
					q.append(" and ");
					q.append(getMunicipioColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Locality),Types.VARCHAR);				
				}

				if (request.hasParam(RequestKeys.Name)) {
					q.append(" and ");
					q.append(getNombreColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
				}

				if (request.hasParam(RequestKeys.CodPostal)) {
					q.append(" and ");
					q.append(getCodigoPostalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.CodPostal),Types.VARCHAR);
				}

				if (request.hasParam(RequestKeys.Letra)) {
					q.append(" and ");
					q.append(getLetraPortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Letra),Types.VARCHAR);
				}
				if (request.hasParam(RequestKeys.Name_via)) {
					q.append(" and ");						
					q.append(getStreetNameColumn() + " like ?" + ")");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name_via).toString()),Types.VARCHAR);
				}													
			}				
		}
		return selectConsultaPostgisSQL() + q.toString();
	}

	// Turns "a b" into the LIKE pattern "%a%b%"
	private String divideCadena(String param) {
		// Splitting on a single space yields an empty token for each extra space: "gran  via"
		// becomes "%gran%%via%", and an empty input becomes "%%", which matches any non-null name.
		String[] cadenas = param.split(" ");
		String result = "" ;
		for (String cad:cadenas){
			result = result + "%"+ cad;
		}
		return result + "%";
	}

	/**
	 * Reads every row into a map keyed by the configured column names. The id is read as a long
	 * and the coordinates as doubles, so SQL NULLs there come back as 0 and 0.0, while the text
	 * columns keep null.
	 */
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

		Map<String, Object> result =null;
		try {

			while (res.next()) {
				// A fresh map per row keeps each entry of the list independent.
				result = new HashMap<String, Object>();
				try {
					result.put(getIdEdificioColumn(), res.getLong(getIdEdificioColumn()));
					result.put(getNombreColumn(), res.getString(getNombreColumn()));
					result.put(getCodigoPostalColumn(), res.getString(getCodigoPostalColumn()));
					result.put(getStreetNameColumn(), res.getString(getStreetNameColumn()));
					result.put(getStreetTypeColumn(), res.getString(getStreetTypeColumn()));
					result.put(getProvinciaColumn(), res.getString(getProvinciaColumn()));
					result.put(getMunicipioColumn(), res.getString(getMunicipioColumn()));
					result.put(getCordYColumn(), res.getDouble(getCordYColumn()));
					result.put(getCordXColumn(), res.getDouble(getCordXColumn()));
					result.put(getLetraPortalColumn(), res.getString(getLetraPortalColumn()));
					result.put(getNumberPortalColumn(), res.getString(getNumberPortalColumn()));
					// The map is added only after all eleven reads succeed; a row whose read
					// throws is logged and left out, and the loop goes on to the next row.
					results.add(result);
				} catch (SQLException sqle1) {
					sqle1.printStackTrace();
				}

			}
		} catch (SQLException sqle) {
			// A failure while advancing the cursor is thrown on, so no partial list passes for a
			// whole one.
			sqle.printStackTrace();
			throw new RuntimeException(sqle);
		}


		return results;

	}


	/**
	 * Converts the maps from procesarResultado into BuildingModel objects, keeping their order.
	 */
	public BuildingModel[] generarRespuesta(List<Map<String, Object>> results) {			


		// The array is sized for every map. A map whose conversion throws is skipped without
		// advancing contador, so the trailing slots stay null and callers must allow for them.
		BuildingModel[] buildings = new BuildingModel[results.size()];
		int contador = 0;

		// Writes the result count to standard output on every call.
		System.out.println("Found " + results.size() + " result(s)");

		Iterator<Map<String, Object>> featuresIterator = results.iterator();

		Map<String, Object> result =null;
		while (featuresIterator.hasNext()) {

			try {

				BuildingModel building = new BuildingModel();
				result = featuresIterator.next();


				// These casts rely on the types procesarResultado stored: a Long for the id,
				// Doubles for the coordinates and Strings for the rest. A map built any other way
				// throws ClassCastException and is skipped.
				Long id_edi = (Long)result.get(getIdEdificioColumn());
				String nombre = (String)result.get(getNombreColumn());
				String streetname = (String)result.get(getStreetNameColumn());
				String streettype = (String)result.get(getStreetTypeColumn());
				String letra = (String)result.get(getLetraPortalColumn());
				String num = (String)result.get(getNumberPortalColumn());
				String prov = (String)result.get(getProvinciaColumn());
				String mun = (String)result.get(getMunicipioColumn());
				String codpos = (String)result.get(getCodigoPostalColumn());
				Double corx = (Double)result.get(getCordXColumn());
				Double cory = (Double)result.get(getCordYColumn());
				
				building.setIdEdificio(id_edi); 
				building.setNombre(nombre);
				building.setCoordX(corx);
				building.setCoordY(cory);
				building.setMunicipio(mun);
				building.setProvincia(prov);
				building.setVia(streetname);
				building.setLetraPortal(letra);
				building.setNumPortal(num);
				building.setTipoVia(streettype);
				building.setDistritoPostal(codpos);


				// Only the portal number is defaulted to an empty string when null; the other text
				// fields may remain null.
				if (building.getNumPortal() == null) {
					building.setNumPortal("");
				}

				// contador advances only after a successful conversion, so the filled entries stay
				// contiguous from index 0.
				buildings[contador] = building;
				contador++;	//avanzamos una posicion en el array para guardar los resultados...

			} catch (Exception e) { 
				e.printStackTrace(); 
			}

		}
		return buildings;
	}
}
