/*
 * Builds SELECT statements that list distinct municipality name and code pairs from a configurable
 * table, optionally filtered by a name pattern, with one variant for PostGIS and one for Oracle.
 * Each query method writes the SQL text and adds the bound values to the supplied QueryParameters.
 * procesarResultado turns a ResultSet into maps keyed by the configured column names.
 * generarRespuesta reads those same keys to build Municipio objects, so both steps must run with
 * the same column settings.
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

public class MunicipConfig implements IConfig {

    /**
     * The column and table names below are pasted into the SQL text as they stand and also serve
     * as map keys, so a setter called between running a query and reading its results changes the
     * keys that are looked up.
     */
    private String nameColumn = "nombre";

    private String localityColumn = "cod_ine_municipio";

    private String provinceColumn = "cod_ine_provincia";

    private String featureType = "da_municipio_pun";

    private String geometryPostgisColumn = "the_geom";

    private String geometryOracleColumn = "geometry";

    public MunicipConfig() {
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

    public String selectConsultaPostgisSQL() {
	// DISTINCT collapses repeated name and code pairs into one row.
	return "SELECT DISTINCT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " FROM " + this.getFeatureType();
    }

    public String selectConsultaOracleSQL() {
	return "SELECT DISTINCT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " FROM " + this.getFeatureType();
    }

    /**
     * With a Name parameter the result is, for example, SELECT DISTINCT nombre , cod_ine_municipio
     * FROM da_municipio_pun WHERE nombre like ? ORDER BY nombre ASC, and the name is added to
     * qparams as a VARCHAR for the single placeholder. The value is bound as given, so any %
     * wildcards must come from the request.
     */
    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();

	// q is empty on entry, so the first filter takes the WHERE branch and registers its parameter.
	if (request.hasParam(RequestKeys.Name)) {
	    if (q.length() > 0) {
		q.append(" AND ");
	    } else {
		q.append(" WHERE " + getNameColumn() + " like ? ");
		qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
	    }

	}

	// Both exits append the same ORDER BY on the name, so results are sorted by name whether or
	// not a filter was added.
	if (q.length() > 0) {
	    q.append(" ORDER BY " + this.getNameColumn() + " ASC");
	    return selectConsultaPostgisSQL() + q.toString();
	}

	return selectConsultaPostgisSQL() + " ORDER BY " + this.getNameColumn() + " ASC";

    }

    /**
     * Produces the same SQL text and parameters as the PostGIS variant.
     */
    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();

	if (request.hasParam(RequestKeys.Name)) {

	    if (q.length() > 0) {
		q.append(" AND ");
	    } else {
		q.append(" WHERE " + getNameColumn() + " like ? ");
		qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
	    }

	}

	if (q.length() > 0) {
	    q.append(" ORDER BY " + this.getNameColumn() + " ASC");
	    return selectConsultaOracleSQL() + q.toString();
	}

	return selectConsultaOracleSQL() + " ORDER BY " + this.getNameColumn() + " ASC";

    }

    /**
     * Reads the name and code of each row as strings into a new map keyed by the configured column
     * names. A row whose columns cannot be read is logged and left out. An error from advancing
     * the cursor is logged and rethrown unchecked, so no partial list is returned in that case.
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
     * Builds one Municipio per map, copying the name into the name field and the code into the id.
     * The array is sized to the list, and an entry that throws is logged without advancing
     * contador, so that slot at the end stays null. An empty list yields an empty array.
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
