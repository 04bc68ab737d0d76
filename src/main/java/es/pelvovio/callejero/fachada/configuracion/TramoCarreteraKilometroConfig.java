/*
 * Builds parameterised SQL that looks up road kilometre points, joined to their province and to
 * the road types of road sections, for either PostGIS or Oracle. It then turns the result rows
 * into maps keyed by column name, with the geometry as a JTS object. Table and column names are
 * mutable fields with defaults, so both the SQL text and the map keys follow whatever the setters
 * last assigned. consultaPostgisSQL or consultaOracleSQL must run before procesarResultado,
 * because each records in geometria which database the query was built for, and procesarResultado
 * reads that field to decide how to decode the geometry column.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.RequestKeys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.STRUCT;

import org.geotools.data.oracle.sdo.GeometryConverter;

public class TramoCarreteraKilometroConfig implements IConfig {

	/**
	 * Default table and column names; the prefixes pk, prov, tramos and aux in the SQL are table
	 * aliases, not these values.
	 */
	private String pkColumn = "pk";
	private String provinceColumn = "cod_ine_provincia";
	private String nameColumn = "nombre";
	private String carreteraColumn = "nombre_carretera";
	private String tipoColumn = "tipo";
	private String featureType = "ctra_punto_kilometrico";
	private String featureExtraType = "da_provincia";
	private String tramoFeatureType = "ctra_tramo_carretera";
	private String geometryPostgisColumn = "the_geom";
	private String geometryOracleColumn = "geometry";
	
	/**
	 * Set to POSTGIS or ORACLE by the query builders; any other value, including its initial one,
	 * sends procesarResultado down the Oracle branch.
	 */
	private String geometria = "";

	public String getGeometria() {
		return geometria;
	}

	public void setGeometria(String geometria) {
		this.geometria = geometria;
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

	public void setGeometryOracleColumn(String geometryPropertyName) {
		this.geometryOracleColumn = geometryPropertyName;
	}

	/**
	 * Base query without ORDER BY whose WHERE already holds the two join conditions, so filters
	 * are appended as " and ..." clauses. Geometry comes back as WKT text through AsText under its
	 * own column name, so it can be read with getString. With the defaults it selects pk.pk and
	 * joins pk.nombre_carretera = tramos.nombre. A road name that has more than one distinct tipo
	 * in the section table yields one row per tipo.
	 */
	public String selectConsultaPostgisSQL() {
		return "SELECT" +  
		" pk." + getPkColumn() + 
		" , prov." + getProvinceColumn() + 
		" , pk." + getCarreteraColumn() + 
		" , tramos." + getTipoColumn() +
		" , AsText(pk." + getGeometryPostgisColumn() + ") as " + getGeometryPostgisColumn() + 
		" FROM " + getFeatureType() + " pk, " + getFeatureExtraType() + " prov, " +
		 "(SELECT DISTINCT aux." + getTipoColumn() + ", aux." + getNameColumn() + " FROM " + getTramoFeatureType() + " aux) tramos " +
		" WHERE pk." + getCarreteraColumn() + " = tramos." + getNameColumn() + " " +
		" AND pk." + getProvinceColumn() + " = prov." + getProvinceColumn() + " ";
	}
	
	/**
	 * Same joins as the PostGIS form, but the geometry column is selected as is, so the driver
	 * returns an Oracle STRUCT that procesarResultado converts.
	 */
	public String selectConsultaOracleSQL() {
		return "SELECT" +  
		" pk." + getPkColumn() + 
		" , prov." + getProvinceColumn() + 
		" , pk." + getCarreteraColumn() + 
		" , tramos." + getTipoColumn() +
		" , " + " pk." + getGeometryOracleColumn() +
		" FROM " + getFeatureType() + " pk, " + getFeatureExtraType() + " prov, " +
		 "(SELECT DISTINCT aux." + getTipoColumn() + ", aux." + getNameColumn() + " FROM " + getTramoFeatureType() + " aux) tramos " +
		" WHERE pk." + getCarreteraColumn() + " = tramos." + getNameColumn() + " " +
		" AND pk." + getProvinceColumn() + " = prov." + getProvinceColumn() + " ";
	}

	/**
	 * Records POSTGIS, then appends one " and ... = ?" clause per request parameter present,
	 * registering each value with qparams in the same order so placeholders and parameters line
	 * up. PK, Number and Portal all compare against the same pk column, so giving two of them adds
	 * two conditions on it. Example: Name and Province give "... and pk.nombre_carretera = ? and
	 * pk.cod_ine_provincia = ? ORDER BY pk.nombre_carretera, pk.pk ASC" with two VARCHAR
	 * parameters.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		setGeometria("POSTGIS");
		
		if (request.hasParam(RequestKeys.PK)) {
			q.append(" and pk." + getPkColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.PK),Types.INTEGER);
		}
		
		if (request.hasParam(RequestKeys.Number)) {
			q.append(" and pk." + getPkColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Number),Types.INTEGER);
		}
		
		if (request.hasParam(RequestKeys.Portal)) {
			q.append(" and pk." + getPkColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Portal),Types.INTEGER);
		}

		if (request.hasParam(RequestKeys.Name)) {
			q.append(" and pk." + getCarreteraColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
		}
		
		if (request.hasParam(RequestKeys.Province)) {
			q.append(" and pk." + getProvinceColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
		}
		
		if (request.hasParam(RequestKeys.Type)) {
			q.append(" and tramos." + getTipoColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Type),Types.VARCHAR);
		}
		
		return selectConsultaPostgisSQL() + q.toString() + " ORDER BY pk." + getCarreteraColumn() + ", pk." + getPkColumn() + " ASC";
	}
	
	/**
	 * Builds the same filters as consultaPostgisSQL on the Oracle base query; recording ORACLE
	 * makes procesarResultado decode STRUCT geometries.
	 */
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();	
		setGeometria("ORACLE");
		
		if (request.hasParam(RequestKeys.PK)) {
			q.append(" and pk." + getPkColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.PK),Types.INTEGER);
		}
		
		if (request.hasParam(RequestKeys.Number)) {
			q.append(" and pk." + getPkColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Number),Types.INTEGER);
		}
		
		if (request.hasParam(RequestKeys.Portal)) {
			q.append(" and pk." + getPkColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Portal),Types.INTEGER);
		}

		if (request.hasParam(RequestKeys.Name)) {
			q.append(" and pk." + getCarreteraColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
		}
		
		if (request.hasParam(RequestKeys.Province)) {
			q.append(" and pk." + getProvinceColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
		}
		
		if (request.hasParam(RequestKeys.Type)) {
			q.append(" and tramos." + getTipoColumn() + " = ? ");
			qparams.addParameter(request.getParam(RequestKeys.Type),Types.VARCHAR);
		}
		
		return selectConsultaOracleSQL() + q.toString() + " ORDER BY pk." + getCarreteraColumn() + ", pk." + getPkColumn() + " ASC";
	}

	/**
	 * Reads each row into a new map with the key columns as strings and the geometry converted
	 * according to geometria. An SQLException while reading a row drops only that row. A
	 * ParseException from the WKT, or an SQLException from next(), ends the loop, and the rows
	 * added so far are returned. An empty result set gives an empty list.
	 */
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {

		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;

		// Transformador Wkt-Jts
		WKTReader wktReader = new WKTReader();

		try {
			while (res.next()) {
				result = new HashMap<String, Object>();

				try {
					result.put(getPkColumn(), res.getString(getPkColumn()));
					result.put(getProvinceColumn(), res.getString(getProvinceColumn()));
					result.put(getCarreteraColumn(), res.getString(getCarreteraColumn()));
					result.put(getTipoColumn(), res.getString(getTipoColumn()));

					// Convertir geometrias a Jts
					if (getGeometria().equals("POSTGIS")){
						// The text produced by AsText is parsed into a JTS Geometry by the one
						// reader shared across rows.
						result.put(getGeometryPostgisColumn(), 
								wktReader.read(res.getString(getGeometryPostgisColumn())));
					}
					else{
						// A converter is built for each row from the STRUCT's own connection and a
						// new GeometryFactory.
						STRUCT struct = (STRUCT) res.getObject(getGeometryOracleColumn());
						GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
						result.put(getGeometryOracleColumn(), 
								gc.asGeometry(struct));
					}

					// Added only after every column has been read, so a row that fails partway
					// never appears half filled.
					results.add(result);

				} catch (SQLException sqle1) {
					sqle1.printStackTrace();
				}
			}

		} catch (SQLException sqle) {
			sqle.printStackTrace();

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return results;

	}
	
	/**
	 * pkColumn also serves as the result map key, so changing it changes both the SQL and the key
	 * callers read.
	 */
	public String getPkColumn() {
		return pkColumn;
	}

	public void setPkColumn(String pkColumn) {
		this.pkColumn = pkColumn;
	}

	public String getNameColumn() {
		return nameColumn;
	}
	
	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	public String getFeatureExtraType() {
		return featureExtraType;
	}

	public void setFeatureExtraType(String featureExtraType) {
		this.featureExtraType = featureExtraType;
	}
	
	public String getTramoFeatureType() {
		return tramoFeatureType;
	}

	public void setTramoFeatureType(String tramoFeatureType) {
		this.tramoFeatureType = tramoFeatureType;
	}
	
	public String getProvinceColumn() {
		return provinceColumn;
	}

	public void setProvinceColumn(String provinceColumn) {
		this.provinceColumn = provinceColumn;
	}

	public String getCarreteraColumn() {
		return carreteraColumn;
	}

	public void setCarreteraColumn(String carreteraColumn) {
		this.carreteraColumn = carreteraColumn;
	}
	
	public String getTipoColumn() {
		return tipoColumn;
	}

	public void setTipoColumn(String tipo) {
		this.tipoColumn = tipo;
	}
}
