/*
 * Builds SELECT statements that list distinct municipality name and code pairs, optionally
 * narrowed to one province pattern, for PostGIS or Oracle, and turns the results into Municipio
 * objects. The query methods write the SQL and add the province value to the supplied
 * QueryParameters. procesarResultado stores each row in a map under the configured column names,
 * and generarRespuesta reads those keys back. Changing a column setting between the two steps
 * makes the lookups miss.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.Municipio;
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

public class MunicipioConfig implements IConfig {

    /**
     * These names are concatenated straight into the SQL and reused as map keys, so they must be
     * plain column or table identifiers.
     */
    private String nameColumn = "nombre";

    private String localityColumn = "cod_ine_municipio";

    private String provinceColumn = "cod_ine_provincia";

    private String featureType = "da_municipio_pun";

    private String geometryPostgisColumn = "the_geom";

    private String geometryOracleColumn = "geometry";

    public MunicipioConfig() {
	super();
    }

    public String getNameColumn() {
	return nameColumn;
    }

    public void setNameColumn(String nameColumn) {
	this.nameColumn = nameColumn;
    }

    public String getLocalityColumn() {
	return localityColumn;
    }

    public void setLocalityColumn(String localityColumn) {
	this.localityColumn = localityColumn;
    }

    public String getFeatureType() {
	return featureType;
    }

    public void setFeatureType(String featureTypeName) {
	this.featureType = featureTypeName;
    }

    public String getGeometryPostgisColumn() {
	return geometryPostgisColumn;
    }

    public void setGeometryPostgisColumn(String geometryPropertyName) {
	this.geometryPostgisColumn = geometryPropertyName;
    }

    public String getGeometryOracleColumn() {
	return geometryOracleColumn;
    }

    public void setGeometryOracleColumn(String geometryPropertyColumn) {
	this.geometryOracleColumn = geometryPropertyColumn;
    }

    /**
     * Both select methods produce the same text: distinct name and municipality code pairs from
     * featureType.
     */
    public String selectConsultaPostgisSQL() {
	return "SELECT DISTINCT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " FROM " + this.getFeatureType();
    }

    public String selectConsultaOracleSQL() {
	return "SELECT DISTINCT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " FROM " + this.getFeatureType();
    }

    /**
     * With a Province parameter this appends WHERE cod_ine_provincia LIKE ? ORDER BY nombre ASC
     * and registers the province value as the one VARCHAR parameter. Without it the bare SELECT is
     * returned. A value with no % or _ matches only equal codes.
     */
    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();

	if (request.hasParam(RequestKeys.Province)) {
	    if (q.length() > 0) {
		q.append(" and ");
	    } else {
		q.append(" WHERE " + getProvinceColumn() + " LIKE ? ");
		qparams.addParameter(request.getParam(RequestKeys.Province), Types.VARCHAR);
	    }

	}

	// The sort is added only when a filter was written, so an unfiltered query returns rows in
	// whatever order the database gives.
	if (q.length() > 0) {
	    q.append(" ORDER BY " + this.getNameColumn() + " ASC");
	}

	return selectConsultaPostgisSQL() + q.toString();

    }

    /**
     * Builds the same filter and ordering as the PostGIS variant; only the case of the unused AND
     * keyword differs.
     */
    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();

	if (request.hasParam(RequestKeys.Province)) {

	    if (q.length() > 0) {
		q.append(" AND ");
	    } else {
		q.append(" WHERE " + getProvinceColumn() + " LIKE ? ");
		qparams.addParameter(request.getParam(RequestKeys.Province), Types.VARCHAR);
	    }

	}

	if (q.length() > 0) {
	    q.append(" ORDER BY " + this.getNameColumn() + " ASC");
	}

	return selectConsultaPostgisSQL() + q.toString();

    }

    /**
     * The province column is used for filtering but not read here. Each map holds only name and
     * municipality code. Unreadable rows are skipped, and a cursor error is thrown on.
     */
    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {

	List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	Map<String, Object> result = null;

	try {
	    while (res.next()) {
		result = new HashMap<String, Object>();

		try {
		    result.put(this.getNameColumn(), res.getString(this.getNameColumn()));
		    result.put(this.getLocalityColumn(), res.getString(this.getLocalityColumn()));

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
     * Makes one Municipio per map, with the name and the municipality code as its id. The province
     * is not carried over. An entry that throws is logged and skipped without advancing contador,
     * so trailing slots of the array stay null. An empty list gives an empty array.
     */
    public Municipio[] generarRespuesta(List<Map<String, Object>> results) {
	Municipio[] municipios = new Municipio[results.size()];
	int contador = 0;
	System.out.println("Found " + results.size() + " result(s)");
	Iterator<Map<String, Object>> featuresIterator = results.iterator();
	Map<String, Object> result = null;

	while (featuresIterator.hasNext()) {
	    try {

		Municipio municipio = new Municipio();
		result = featuresIterator.next();

		String nameAttr = (String) result.get(this.getNameColumn());
		String localityAttr = (String) result.get(this.getLocalityColumn());

		municipio.setNombreMunicipio(nameAttr);
		municipio.setIdMunicipio(localityAttr);

		municipios[contador] = municipio;
		contador = contador + 1;

	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}
	return municipios;
    }

    public String getProvinceColumn() {
        return provinceColumn;
    }

    public void setProvinceColumn(String provinceColumn) {
        this.provinceColumn = provinceColumn;
    }

}
