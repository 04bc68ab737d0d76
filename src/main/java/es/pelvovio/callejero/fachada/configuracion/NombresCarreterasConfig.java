/*
 * Lists distinct road names with their province code from a road-section table, optionally
 * restricted to one exact province code, for PostGIS or Oracle. Each query method writes the SQL
 * and adds the province value to the supplied QueryParameters. procesarResultado reads each row
 * into a map keyed by the configured column names. generarRespuesta turns those maps into
 * PuntoKilometrico objects that carry only a road and a province.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.PuntoKilometrico;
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

public class NombresCarreterasConfig implements IConfig {

    private String provinceColumn = "cod_ine_provincia";

    private String carreteraColumn = "nombre";

    /**
     * featureType is aliased tramos and featureExtraType is aliased prov in the FROM clause; only
     * tramos columns are selected or filtered.
     */
    private String featureType = "ctra_tramo_carretera";
    
    private String featureExtraType = "da_provincia";

    public NombresCarreterasConfig() {
	super();
    }


    public String getFeatureType() {
	return featureType;
    }

    public void setFeatureType(String featureTypeName) {
	this.featureType = featureTypeName;
    }

    /**
     * Both tables are listed in FROM with no join condition in this text, and DISTINCT keeps one
     * row per province code and road name pair.
     */
    public String selectConsultaPostgisSQL() {
	return "SELECT DISTINCT tramos." + this.getProvinceColumn() + " , tramos." + this.getCarreteraColumn() + " FROM " + this.getFeatureType() +" tramos, " + this.getFeatureExtraType() +" prov ";
    }

    public String selectConsultaOracleSQL() {
	return "SELECT DISTINCT tramos." + this.getProvinceColumn() + " , tramos." + this.getCarreteraColumn() + " FROM " + this.getFeatureType() +" tramos, " + this.getFeatureExtraType() +" prov ";
    }

    /**
     * With a Province parameter the tail is where tramos.cod_ine_provincia = ? ORDER BY
     * cod_ine_provincia ASC, an exact match bound as a VARCHAR. Otherwise neither a WHERE nor a
     * sort is added.
     */
    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();

	// The condition is appended after either keyword, so q holds one complete condition per
	// filter.
	if (request.hasParam(RequestKeys.Province)) {
	    if (q.length() > 0) {
		q.append(" and ");
	    } else {
		q.append(" where ");
	    }
	    q.append("tramos." + getProvinceColumn() + " = ?");
	    qparams.addParameter(request.getParam(RequestKeys.Province), Types.VARCHAR);
	}

	if (q.length() > 0) {
	    q.append(" ORDER BY " + this.getProvinceColumn() + " ASC");
	}


	return selectConsultaPostgisSQL() + q.toString();

    }

    /**
     * Same SQL and parameters as the PostGIS variant, built on selectConsultaOracleSQL.
     */
    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();

	if (request.hasParam(RequestKeys.Province)) {
	    if (q.length() > 0) {
		q.append(" and ");
	    } else {
		q.append(" where ");
	    }
	    q.append("tramos." + getProvinceColumn() + " = ?");
	    qparams.addParameter(request.getParam(RequestKeys.Province), Types.VARCHAR);
	}

	if (q.length() > 0) {
	    q.append(" ORDER BY " + this.getProvinceColumn() + " ASC");
	}


	return selectConsultaOracleSQL() + q.toString();

    }

    /**
     * Each map holds the province code and the road name under the configured column names, the
     * keys generarRespuesta reads. Unreadable rows are logged and skipped, and a cursor error is
     * rethrown unchecked.
     */
    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {

	List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	Map<String, Object> result = null;

	try {
	    while (res.next()) {
		result = new HashMap<String, Object>();

		try {
		    result.put(this.getProvinceColumn(), res.getString(this.getProvinceColumn()));
		    result.put(this.getCarreteraColumn(), res.getString(this.getCarreteraColumn()));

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
     * Fills only the road and the province on each PuntoKilometrico, and the province field
     * receives the code column. Failed entries are logged and leave null slots at the end of the
     * array.
     */
    public PuntoKilometrico[] generarRespuesta(List<Map<String, Object>> results) {
	PuntoKilometrico[] puntosKilometricos = new PuntoKilometrico[results.size()];
	int contador = 0;
	System.out.println("Found " + results.size() + " result(s)");
	Iterator<Map<String, Object>> featuresIterator = results.iterator();
	Map<String, Object> result = null;

	while (featuresIterator.hasNext()) {
	    try {

		PuntoKilometrico puntoKilometrico = new PuntoKilometrico();
		result = featuresIterator.next();

		String carreteraAttr = (String) result.get(this.getCarreteraColumn());
		String nombreProvinciaAttr = (String) result.get(this.getProvinceColumn());

		puntoKilometrico.setCarretera(carreteraAttr);
		puntoKilometrico.setProvincia(nombreProvinciaAttr);

		puntosKilometricos[contador] = puntoKilometrico;
		contador = contador + 1;

	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}
	return puntosKilometricos;
    }

    public String getCarreteraColumn() {
	return carreteraColumn;
    }


    public void setCarreteraColumn(String carreteraColumn) {
	this.carreteraColumn = carreteraColumn;
    }


    public String getFeatureExtraType() {
	return featureExtraType;
    }


    public void setFeatureExtraType(String featureExtraType) {
	this.featureExtraType = featureExtraType;
    }


    public String getProvinceColumn() {
        return provinceColumn;
    }


    public void setProvinceColumn(String provinceColumn) {
        this.provinceColumn = provinceColumn;
    }

}
