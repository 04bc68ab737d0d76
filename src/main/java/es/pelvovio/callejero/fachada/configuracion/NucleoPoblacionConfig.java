/*
 * Builds paged, name-filtered queries for population centres (name, municipality, type and
 * geometry) against PostGIS or Oracle. It reads each row's geometry into a JTS geometry and
 * converts the rows into NucleoPoblacion objects carrying a bounding box. The geometria field is
 * state shared across calls: consultaPostgisSQL sets it to POSTGIS and consultaOracleSQL sets it
 * to ORACLE. procesarResultado and generarRespuesta use it to choose which geometry column to
 * read, so a query method must run on the same instance before its results are processed.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.fenvoza.sig.util.BBox;
import com.fenvoza.sig.util.GeomToBBox;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.dto.NucleoPoblacion;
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

import oracle.sql.STRUCT;

import org.geotools.data.oracle.sdo.GeometryConverter;
import org.postgis.PGgeometry;

public class NucleoPoblacionConfig implements IConfig {

    private String nameColumn = "nombre";

    private String tipoColumn = "tipo";

    private String localityColumn = "municipio";

    private String featureType = "da_nucleos_poblacion";

    private String geometryPostgisColumn = "the_geom";

    private String geometryOracleColumn = "geometry";

    /**
     * Empty until a query method runs; any value other than POSTGIS sends procesarResultado and
     * generarRespuesta down the Oracle column branch.
     */
    private String geometria = "";

    public String getGeometria() {
	return geometria;
    }

    public void setGeometria(String geometria) {
	this.geometria = geometria;
    }

    public NucleoPoblacionConfig() {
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
     * AsText returns the geometry as WKT under the geometry column's own name, which is what
     * procesarResultado parses with WKTReader.
     */
    public String selectConsultaPostgisSQL() {
	return "SELECT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " , " + this.getTipoColumn() + " , " + " AsText(" + this.getGeometryPostgisColumn() + ") as " + this.getGeometryPostgisColumn() + " FROM " + this.getFeatureType();
    }

    /**
     * Ends at FROM because consultaOracleSQL appends a parenthesised subquery that becomes the
     * source table.
     */
    public String selectConsultaOracleSQL() {
	return "SELECT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " , " + this.getTipoColumn() + " , " + this.getGeometryOracleColumn() + " FROM ";
    }

    /**
     * Parameters are added to qparams in placeholder order: the name pattern first if present,
     * then the LIMIT value, then the OFFSET value.
     */
    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();
	
	setGeometria("POSTGIS");

	if (request.hasParam(RequestKeys.Name)) {
	    if (q.length() > 0) {
		q.append(" and ");
	    } else {
		q.append(" where ");
	    }
	    // The value is wrapped in % so it matches anywhere in the upper-cased column, and it is
	    // bound as given.
	    q.append(" UPPER(" + getNameColumn() + ") LIKE ? ");
	    qparams.addParameter("%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
	}
	
	// The sort is always added, and it comes before LIMIT/OFFSET because SQL requires ORDER BY
	// first. Ordering by municipality, then name, keeps pages consistent across calls.
	q.append(" ORDER BY " + this.getLocalityColumn() + " ASC, " + this.getNameColumn() + " ASC");
	
	// Paging needs both Number and Limite. With Number 20 and Limite 10, the query skips 20 rows
	// and returns the next 10, rows 21 to 30 of the sorted list. If only one of them is present,
	// every matching row is returned.
	if (request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite)) {
	    q.append(" LIMIT ? ");
	    qparams.addParameter(request.getParam(RequestKeys.Limite), Types.INTEGER);
	    q.append(" OFFSET ? ");
	    qparams.addParameter(request.getParam(RequestKeys.Number), Types.INTEGER);
	}

	return selectConsultaPostgisSQL() + q.toString();

    }

    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {

	StringBuilder q = new StringBuilder();
	
	setGeometria("ORACLE");
	
	// ROW_NUMBER numbers rows in the same municipality-then-name order the PostGIS query sorts by,
	// so both databases page over the same sequence.
	q.append("(SELECT " + this.getNameColumn() + " , " + this.getLocalityColumn() + " , " + this.getTipoColumn() + " , " + this.getGeometryOracleColumn() + ", ROW_NUMBER() OVER (ORDER BY " + this.getLocalityColumn() + " ASC, " + this.getNameColumn() + " ASC) AS rownumber FROM " + this.getFeatureType());
	
	if (request.hasParam(RequestKeys.Name)) {
	    // WHERE is written directly because the name filter is the only condition in the subquery.
	    q.append(" where ");
	    q.append(" UPPER(" + getNameColumn() + ") LIKE ? ");
	    qparams.addParameter("%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
	}
	
	q.append(" ) ");
	// Pagination over the row numbers of the subquery
	if (request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite)) {
	    q.append(" WHERE ");
	    // Number and Limite are parsed as integers, so a non-numeric value throws
	    // NumberFormatException out of this method.
	    String limite = request.getParam(RequestKeys.Limite).toString();
	    int limitInt = Integer.valueOf(limite).intValue();
	    String number = request.getParam(RequestKeys.Number).toString();
	    int numberInt = Integer.valueOf(number).intValue();
	    // Row numbers start at 1. With Number 20 and Limite 10, min is 20 and max is 30, and
	    // rownumber > 20 AND rownumber <= 30 selects rows 21 to 30, matching OFFSET 20 LIMIT 10 on
	    // PostGIS.
	    int min = numberInt;
	    int max = min + limitInt;
	    q.append(" rownumber > ? ");
	    qparams.addParameter(min, Types.INTEGER);
	    q.append(" AND ");
	    q.append(" rownumber <= ? ");
	    qparams.addParameter(max, Types.INTEGER);
	}
	// The outer ORDER BY fixes the returned order, since numbering rows in the subquery does not
	// itself order the outer result.
	q.append(" ORDER BY rownumber ");

	return selectConsultaOracleSQL() + q.toString();

    }

    /**
     * Each map holds the name, municipality, type and a JTS geometry, keyed by the configured
     * column names. The PostGIS branch parses the WKT text. The Oracle branch converts the STRUCT
     * with GeometryConverter, using the struct's own connection.
     */
    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {

	List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	Map<String, Object> result = null;
	WKTReader wktReader = new WKTReader();

	try {
	    while (res.next()) {
		result = new HashMap<String, Object>();

		try {
		    result.put(this.getNameColumn(), res.getString(this.getNameColumn()));
		    result.put(this.getLocalityColumn(), res.getString(this.getLocalityColumn()));
		    result.put(this.getTipoColumn(), res.getString(this.getTipoColumn()));

		    if (this.getGeometria().equals("POSTGIS")) {
			result.put(this.getGeometryPostgisColumn(), wktReader.read(res.getString(this.getGeometryPostgisColumn())));
		    } else {
			STRUCT struct = (STRUCT) res.getObject(this.getGeometryOracleColumn());
			GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
			result.put(this.getGeometryOracleColumn(), gc.asGeometry(struct));
		    }
		    
		    results.add(result);

		} catch (SQLException sqle1) {
		    sqle1.printStackTrace();
		} catch (NullPointerException npe) {
		    // A row with a null geometry is skipped.
		    npe.printStackTrace();
		}

	    }
	} catch (SQLException sqle) {
	    // A cursor error or a WKT parse error ends the loop, since both are caught outside it, and
	    // the rows read so far are returned without rethrowing.
	    sqle.printStackTrace();
	} catch (ParseException pe) {
	    pe.printStackTrace();
	}

	return results;

    }

    /**
     * Builds a NucleoPoblacion per map with municipality, name and type, plus an extent. The JTS
     * geometry's toString text is wrapped in a PGgeometry and passed to GeomToBBox.obtenerExtent.
     * A missing geometry makes toString throw, so that entry is logged and skipped, leaving a null
     * slot at the end of the array.
     */
    public NucleoPoblacion[] generarRespuesta(List<Map<String, Object>> results) {
	NucleoPoblacion[] nucleosPoblacion = new NucleoPoblacion[results.size()];
	int contador = 0;
	System.out.println("Found " + results.size() + " result(s)");
	Iterator<Map<String, Object>> featuresIterator = results.iterator();
	Map<String, Object> result = null;

	while (featuresIterator.hasNext()) {
	    try {

		NucleoPoblacion nucleoPoblacion = new NucleoPoblacion();
		result = featuresIterator.next();

		String nameAttr = (String) result.get(this.getNameColumn());
		String localityAttr = (String) result.get(this.getLocalityColumn());
		String tipoAttr = (String) result.get(this.getTipoColumn());
		
		PGgeometry pgGeometry = null;
		
		// Reads whichever geometry column matches the database chosen by the last query method
		// called.
		if (this.getGeometria().equals("POSTGIS")){
		    pgGeometry = new PGgeometry(result.get(this.getGeometryPostgisColumn()).toString());
		}else{
		    pgGeometry = new PGgeometry(result.get(this.getGeometryOracleColumn()).toString());
		}
		
		if (pgGeometry != null) {
		    BBox extent = GeomToBBox.obtenerExtent(pgGeometry);
		    nucleoPoblacion.setExtent(extent);
		} else {
		    nucleoPoblacion.setExtent(null);
		}

		nucleoPoblacion.setMunicipio(localityAttr);
		nucleoPoblacion.setNombre(nameAttr);
		nucleoPoblacion.setTipo(tipoAttr);

		nucleosPoblacion[contador] = nucleoPoblacion;
		contador = contador + 1;

	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}
	return nucleosPoblacion;
    }

    public String getTipoColumn() {
	return tipoColumn;
    }

    public void setTipoColumn(String tipoColumn) {
	this.tipoColumn = tipoColumn;
    }

}
