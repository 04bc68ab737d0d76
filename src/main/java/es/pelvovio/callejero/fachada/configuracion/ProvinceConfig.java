package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.Province;
import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.RequestKeys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class assembles a province query based on the request and the
 * configured column names.
 */
public class ProvinceConfig implements IConfig {

	/**
	 * Determines the attribute name for the name of a province.
	 * Default: alias
	 */
	private String nameColumn = "alias";

	/**
	 * Determines the province feature type
	 */
	private String featureType = "da_provincia";

	/**
	 * Gets the nameColumn string.
	 * @return String value for the nameColumn 
	 */
	public String getNameColumn() {
		return nameColumn;
	}

	/**
	 * Sets the value for the nameColumn property.
	 * @param nameColumn value for the nameColumn property
	 */
	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	/**
	 * Gets the featureType string.
	 * @return String value for the featureType 
	 */
	public String getFeatureType() {
		return featureType;
	}

	/**
	 * Sets the value for the featureType property.
	 * @param featureTypeName value for the featureType property
	 */
	public void setFeatureType(String featureTypeName) {
		this.featureType = featureTypeName;
	}

	/**
	 * The postgis select query for the province request
	 * @return a postgis select query
	 */
	public String selectConsultaPostgisSQL() {
		return "SELECT DISTINCT " + getNameColumn() + " FROM " + getFeatureType();
	}

	/**
	 * The oracle select query for the province request
	 * @return a oracle select query
	 */
	public String selectConsultaOracleSQL() {
		return "SELECT DISTINCT " + getNameColumn() + " FROM " + getFeatureType();
	}

	/**
	 * Adds no parameters. A Name in the request only switches the order to ascending; without it,
	 * names come back descending.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {

		if (request.hasParam(RequestKeys.Name)) {
			return selectConsultaPostgisSQL() + " ORDER BY " + getNameColumn() + " ASC";
		}
		return selectConsultaPostgisSQL() + " ORDER BY " + getNameColumn() + " DESC";
	}

	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {

		if (request.hasParam(RequestKeys.Name)) {
			return selectConsultaOracleSQL() + " ORDER BY " + getNameColumn() + " ASC";
		}
		return selectConsultaOracleSQL() + " ORDER BY " + getNameColumn() + " DESC";

	}

	/**
	 * A row that fails to read is printed and skipped. A cursor failure returns the names read so
	 * far.
	 */
	@Override
	public List<Map<String, Object>> procesarResultado (ResultSet res) {
		
		List<Map<String, Object>> results = 
			new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		try {
			while (res.next()) {
				
				result = new HashMap<String, Object>();
				try {
					result.put(getNameColumn(), res.getString(getNameColumn()));
					
					results.add(result);
					
				} catch (SQLException sqle1) {
					sqle1.printStackTrace();
				}

			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw new RuntimeException(sqle);
		}
		
		return results;
	}

	/**
	 * The array has one slot per result. If an entry fails, for example because its value is not a
	 * String, no slot is filled and the counter does not move, so the unused slots at the end stay
	 * null. An empty list gives an empty array.
	 */
	public Province[] generarRespuesta (List<Map<String, Object>> results) {
		Province[] provincias = null;
		provincias = new Province[results.size()];
		int contador = 0;
		System.out.println("Found "+results.size()+" result(s)");
		Iterator<Map<String, Object>> featuresIterator = 
			(results).iterator();
		Map<String, Object> result = null;
		while (featuresIterator.hasNext()) {
			try {
				Province prov = new Province();
				
				result = featuresIterator.next();
				String nameAttr = (String) result
						.get(this.getNameColumn());
				prov.setNombre (nameAttr);
				provincias[contador] = prov;
				contador++;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return provincias;
	}

}
