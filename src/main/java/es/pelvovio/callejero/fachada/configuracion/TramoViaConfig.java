/*
 * Builds parameterised SQL selects over a street-segment table and a portal table, for either an
 * Oracle or a PostGIS database, and turns the matching rows into maps keyed by column name. A
 * consulta method picks the table from the request: the segment table when no Portal key is
 * present, the portal table otherwise. It appends a where clause and pushes each bound value into
 * the QueryParameters in placeholder order. It also records in the instance fields tipo and
 * geometria which table and which backend were used. procesarResultado reads those two fields back
 * to choose which columns to copy and how to decode the geometry, so it must run after the
 * consulta call that produced the result set, on the same instance.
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

/**
 * Configurador de las tablas: cjro_tramo_via, cjro_portal
 * 
 */
public class TramoViaConfig implements IConfig {

	/**
	 * Column names used in two ways: as the select list of the generated SQL, and as the keys of
	 * each map built by procesarResultado; a setter therefore changes both the query and the keys
	 * callers find in the results.
	 */
	private String fromLeftColumn = "n_imp_baj";
	private String toLeftColumn = "n_imp_alt";
	private String fromRightColumn = "n_par_baj";
	private String toRightColumn = "n_par_alt";
	private String streetNameColumn = "nombre_norm";
	private String streetNameSNormColumn = "nombre";
	private String streetNamePortalSNormColumn = "nombre_via";
	private String streetTypeColumn = "tipo_via";
	private String localityColumn = "cod_ine_municipio";
	private String numberPortalColumn = "num_portal";
	private String streetNamePortalColumn = "nombre_via_norm";
	private String rotuloPortalColumn = "rotulo";
	private String letraPortalColumn = "letra_portal";
	private String xViaColumn = "x_via";
	private String codIneViaColumn = "cod_ine_via";
	
	/**
	 * Table names: the first is queried when the request has no Portal key, the second when it has
	 * one.
	 */
	private String featureType = "cjro_tramo_via";
	private String featurePortalType = "cjro_portal";
	/**
	 * One geometry column name per backend; only the one matching geometria is selected and
	 * decoded.
	 */
	private String geometryPostgisColumn = "the_geom";
	private String geometryOracleColumn = "geometry";
	
	/**
	 * Set to "PORTAL" or "SINPORTAL" by the consulta methods; procesarResultado reads segment
	 * columns only for "SINPORTAL", so the initial empty value is handled as a portal row.
	 */
	private String tipo = "";
	/**
	 * Set to "POSTGIS" or "ORACLE" by the consulta methods; procesarResultado decodes WKT only for
	 * "POSTGIS", and any other value, including the initial empty one, takes the Oracle STRUCT
	 * path.
	 */
	private String geometria = "";
	
	/**
	 * When true, name filters compare the raw name with "="; when false they use "like" with the
	 * pattern from divideCadena.
	 */
	private boolean exactSearch = false;
	
	public boolean isExactSearch() {
		return exactSearch;
	}

	public void setExactSearch(boolean exactSearch) {
		this.exactSearch = exactSearch;
	}

	public String getGeometria() {
		return geometria;
	}

	public void setGeometria(String geometria) {
		this.geometria = geometria;
	}

	public String getTipo(){
		return this.tipo;
	}
	
	public void setTipo(String tipo){
		this.tipo=tipo;
	}

	public String getFromLeftColumn() {
		return fromLeftColumn;
	}

	public void setFromLeftColumn(String fromLeft) {
		this.fromLeftColumn = fromLeft;
	}
	
	public String getFromRightColumn() {
		return fromRightColumn;
	}

	public void setFromRightColumn(String fromRight) {
		this.fromRightColumn = fromRight;
	}

	public String getLocalityColumn() {
		return localityColumn;
	}

	public void setLocalityColumn(String locality) {
		this.localityColumn = locality;
	}

	public String getStreetNameColumn() {
		return streetNameColumn;
	}

	public void setStreetNameColumn(String streetName) {
		this.streetNameColumn = streetName;
	}

	public String getStreetTypeColumn() {
		return streetTypeColumn;
	}

	public void setStreetTypeColumn(String streetType) {
		this.streetTypeColumn = streetType;
	}

	public String getToLeftColumn() {
		return toLeftColumn;
	}

	public void setToLeftColumn(String toLeft) {
		this.toLeftColumn = toLeft;
	}
	
	public String getToRightColumn() {
		return toRightColumn;
	}

	public void setToRightColumn(String toRight) {
		this.toRightColumn = toRight;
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
	 * The geometry is returned as WKT text through AsText and aliased back to the column's own
	 * name, so procesarResultado can fetch it by that name and parse it with WKTReader. No where
	 * clause is added here; the consulta method appends it.
	 */
	public String selectConsultaPostgisSQL() {
		
		return "select " + getFromLeftColumn() + "," + getToLeftColumn() + "," + 
		getFromRightColumn() + "," + getToRightColumn() + "," + getLocalityColumn() + "," + 
		getStreetNameColumn() + "," + getCodIneViaColumn() + "," + getStreetTypeColumn() + "," +  
		getStreetNameSNormColumn() + "," + getXViaColumn() + ",AsText(" + getGeometryPostgisColumn() + 
		") as " + getGeometryPostgisColumn() +  
		 " from " + getFeatureType();
	}
	
	/**
	 * Portal select for PostGIS, with the same AsText aliasing of the geometry; the street type,
	 * locality, via code and via x columns are shared with the segment select.
	 */
	public String selectConsultaPortalPostgisSQL() {
		return "select " + getNumberPortalColumn() + "," + getLocalityColumn() + "," 
		+ getStreetNamePortalColumn() +	"," + getStreetTypeColumn() +	"," + 
		getRotuloPortalColumn() + "," + getCodIneViaColumn() + "," + getLetraPortalColumn() + 
		"," + getXViaColumn() + "," + getStreetNamePortalSNormColumn() + ",AsText(" + 
		getGeometryPostgisColumn() + ") as " + getGeometryPostgisColumn() + " from " + 
		getFeaturePortalType() ;
	}
	
	/**
	 * The Oracle geometry column is selected raw and read later as an SDO STRUCT. The column order
	 * differs from the PostGIS select, which does no harm because results are read by column name.
	 */
	public String selectConsultaOracleSQL() {
		return "select " + getFromLeftColumn() + "," + getToLeftColumn() + "," + 
		getFromRightColumn() + "," + getToRightColumn() + "," + getLocalityColumn() + "," + 
		getCodIneViaColumn() + "," + getStreetNameColumn() + "," + getStreetTypeColumn() + "," + 
		getXViaColumn() + "," + getStreetNameSNormColumn() + "," + getGeometryOracleColumn() + 
		" from " + getFeatureType();
	}
	
	/**
	 * Portal select for Oracle; the geometry is again selected raw for STRUCT conversion.
	 */
	public String selectConsultaPortalOracleSQL() {
		return "select " + getNumberPortalColumn() + "," + getLocalityColumn() + "," 
		+ getStreetNamePortalColumn() + "," + getStreetTypeColumn() + "," + getCodIneViaColumn() +	
		"," + getRotuloPortalColumn() + "," + getLetraPortalColumn() + "," + getXViaColumn() + 
		"," + getStreetNamePortalSNormColumn() + "," + getGeometryOracleColumn() + " from " + 
		getFeaturePortalType();
	}
	
	/**
	 * Each condition's placeholder is appended before its value is added to qparams, so the bound
	 * values line up with the "?" marks in text order; moving an append without its addParameter
	 * shifts every later binding.
	 */
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		String consulta = "";
		setTipo("");
		// Recorded so that procesarResultado decodes the geometry as an Oracle STRUCT.
		setGeometria("ORACLE");
		
		// Consulta de portales y sin portales
		if (request.hasParam(RequestKeys.Portal)) {
			// The portal table is chosen whenever the Portal key exists, even when its value is
			// "-1"; that value only drops the portal-number condition.
			setTipo("PORTAL");
			// q starts empty, so the first filter to match opens the clause with " where ( " and
			// every later one is joined with " and ".
			if (request.hasParam(RequestKeys.Locality)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getLocalityColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Province)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getLocalityColumn() + " like ?");
				// Province is bound as a prefix of the locality column: a province value of "28"
				// binds "28%", matching every locality code that starts with 28.
				qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Type)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getStreetTypeColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Type), Types.VARCHAR);
			}
			// Any value other than "-1" becomes an equality on the portal number, bound as
			// INTEGER.
			if (request.hasParam(RequestKeys.Portal) && !request.getParam(RequestKeys.Portal).toString().equals("-1")) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getNumberPortalColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Portal), Types.INTEGER);
			} 
			if (request.hasParam(RequestKeys.Name)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				// In exact mode the same raw name is bound twice, once for the normalised name
				// column and once for the plain one, and the two comparisons are joined by "or".
				if (exactSearch) {
					q.append(" ( " + getStreetNamePortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
					q.append(" or " + getStreetNamePortalSNormColumn() + " = ? )");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);					
				}
				else {
					// In like mode each word of the name becomes a wildcard segment, so "gran via"
					// binds "%gran%via%" to both name columns.
					q.append(" ( " + getStreetNamePortalColumn() + " like ?");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
					q.append(" or " + getStreetNamePortalSNormColumn() + " like ? )");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);					
				}
			}
			// The opening parenthesis is written only together with the first filter, so it is
			// closed only if q holds text; with no filters there is no where clause at all.
			if (q.length() > 0)
				q.append(" ) ");
			
			// The letter group repeats the same filters plus the letter condition and is joined
			// with AND, so only portals with the letter remain. Its parameters are therefore added
			// a second time, after the first group's.
			if (request.hasParam(RequestKeys.Letra)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ");
				q.append("(");
				// q already holds the first group at this point, so q.length() cannot tell whether
				// this group has a condition yet; this flag inserts " and " only between
				// conditions inside the parentheses.
				boolean consultaParcial = false;
				if (request.hasParam(RequestKeys.Locality)) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getLocalityColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
					consultaParcial = true;
				}
				if (request.hasParam(RequestKeys.Province)) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getLocalityColumn() + " like ?");
					qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
					consultaParcial = true;
				}
				if (request.hasParam(RequestKeys.Type)) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getStreetTypeColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Type), Types.VARCHAR);
					consultaParcial = true;
				}
				if (request.hasParam(RequestKeys.Portal) && !request.getParam(RequestKeys.Portal).toString().equals("-1")) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getNumberPortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Portal), Types.INTEGER);
					consultaParcial = true;
				} 
				if (request.hasParam(RequestKeys.Name)) {
					if (consultaParcial)
						q.append(" and ");
					if (exactSearch) {
						q.append(" ( " + getStreetNamePortalColumn() + " = ?");
						qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
						q.append(" or " + getStreetNamePortalSNormColumn() + " = ? )");
						qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);						
					}
					else {
						q.append(" ( " + getStreetNamePortalColumn() + " like ?");
						qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
						q.append(" or " + getStreetNamePortalSNormColumn() + " like ? )");
						qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);						
					}
					consultaParcial = true;
				}
					
				if (consultaParcial)
					q.append(" and ");
				// The letter is bound as given, with no "%" added, so "like" acts as an equality
				// unless the value itself carries wildcards; it is always the last placeholder of
				// the group.
				q.append(getLetraPortalColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Letra), Types.VARCHAR);
				q.append(")");
			}
			
			//Order by
			q.append(" order by " + getNumberPortalColumn());
			
			//Consulta portales
			consulta = selectConsultaPortalOracleSQL() + q.toString();
		}
		else {
			// For the segment table, conditions are joined with plain " and " under a single "
			// where ", without the outer parentheses or the ordering used for portals.
			setTipo("SINPORTAL");
			// Consulta por municipio
			if (request.hasParam(RequestKeys.Locality)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				q.append(getLocalityColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Province)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				q.append(getLocalityColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Name)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				
				// On the segment table the name is matched against the two street-name columns
				// rather than the portal ones, using the same exact or like choice.
				if (exactSearch) {
					q.append(" ( " + getStreetNameColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
					q.append(" or " + getStreetNameSNormColumn() + " = ? )");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
				}
				else {
					q.append(" ( " + getStreetNameColumn() + " like ?");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
					q.append(" or " + getStreetNameSNormColumn() + " like ? ) ");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
				}
			}
			// Type is appended after Name in this branch but before it in the portal branch; each
			// branch stays consistent because every value is added right after its own
			// placeholder.
			if (request.hasParam(RequestKeys.Type)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				q.append(getStreetTypeColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Type), Types.VARCHAR);
			}
			
			// With no Locality, Province, Name or Type, this is the bare select over the whole
			// segment table.
			consulta = selectConsultaOracleSQL() + q.toString();
		}
		return consulta;
	}

	/**
	 * Splits on single spaces and prefixes every piece with "%", then closes with one more "%".
	 * Repeated spaces yield empty pieces, so "a  b" becomes "%a%%b%", which still matches like
	 * "%a%b%". An empty string gives "%%", which matches any non-null value.
	 */
	private String divideCadena(String param) {
		String[] cadenas = param.split(" ");
		String result = "";
		for  (String cad : cadenas) {
			result = result + "%" + cad;
		}
		return result + "%";
	}
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		String consulta = "";
		setTipo("");
		// Recorded so that procesarResultado parses the geometry from WKT text.
		setGeometria("POSTGIS");
		
		// Consulta de portales y sin portales
		if (request.hasParam(RequestKeys.Portal)) {
			// As in the Oracle version, the Portal key alone switches to the portal table, and
			// "-1" only suppresses the number condition.
			setTipo("PORTAL");
			if (request.hasParam(RequestKeys.Locality)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getLocalityColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Province)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getLocalityColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Type)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getStreetTypeColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Type), Types.VARCHAR);
			}
			// Bound as INTEGER, so the request value must be convertible to a number by the
			// parameter binding.
			if (request.hasParam(RequestKeys.Portal) && !request.getParam(RequestKeys.Portal).toString().equals("-1")) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				q.append(getNumberPortalColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Portal), Types.INTEGER);
			} 
			if (request.hasParam(RequestKeys.Name)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ( ");
				if (exactSearch) {
					q.append(" ( " + getStreetNamePortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
					q.append(" or " + getStreetNamePortalSNormColumn() + " = ? )");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);					
				}
				else {
					q.append(" ( " + getStreetNamePortalColumn() + " like ?");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
					q.append(" or " + getStreetNamePortalSNormColumn() + " like ? ) ");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);										
				}
			}
			// Closes the parenthesis opened by the first matching filter; when no filter matched
			// nothing was opened and nothing is closed.
			if (q.length() > 0)
				q.append(" ) ");
			
			// The letter group is joined with AND and rebinds every filter value, in the same order
			// as the first group.
			if (request.hasParam(RequestKeys.Letra)) {
				if (q.length() > 0)
					q.append(" and ");
				else 		
					q.append(" where ");
				q.append("(");
				// Tracks whether the letter group already holds a condition, since q is non-empty
				// here whenever the first group matched.
				boolean consultaParcial = false;
				if (request.hasParam(RequestKeys.Locality)) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getLocalityColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
					consultaParcial = true;
				}
				if (request.hasParam(RequestKeys.Province)) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getLocalityColumn() + " like ?");
					qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
					consultaParcial = true;
				}
				if (request.hasParam(RequestKeys.Type)) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getStreetTypeColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Type), Types.VARCHAR);
					consultaParcial = true;
				}
				if (request.hasParam(RequestKeys.Portal) && !request.getParam(RequestKeys.Portal).toString().equals("-1")) {
					if (consultaParcial)
						q.append(" and ");
					q.append(getNumberPortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Portal), Types.INTEGER);
					consultaParcial = true;
				} 
				if (request.hasParam(RequestKeys.Name)) {
					if (consultaParcial)
						q.append(" and ");
					if (exactSearch) {
						q.append(" ( " + getStreetNamePortalColumn() + " = ?");
						qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
						q.append(" or " + getStreetNamePortalSNormColumn() + " = ? )");
						qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
						consultaParcial = true;
					}
					else {
						q.append(" ( " + getStreetNamePortalColumn() + " like ?");
						qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
						consultaParcial = true;
						q.append(" or " + getStreetNamePortalSNormColumn() + " like ? ) ");
						qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);						
					}
				}
				// With no other filter in the request, the group holds only the letter condition,
				// opened by " where (" when q was empty.
				if (consultaParcial)
					q.append(" and ");
				q.append(getLetraPortalColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Letra), Types.VARCHAR);
				q.append(")");
			}
			
			//Order by
			q.append(" order by " + getNumberPortalColumn());
			
			//Consulta portales
			consulta = selectConsultaPortalPostgisSQL() + q.toString();
		}
		else {
			// Segment-table branch for PostGIS, mirroring the Oracle one: same filters, same
			// order, no ordering clause.
			setTipo("SINPORTAL");
			// Consulta por municipio
			if (request.hasParam(RequestKeys.Locality)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				q.append(getLocalityColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Province)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				q.append(getLocalityColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
			}
			if (request.hasParam(RequestKeys.Name)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				if (exactSearch) {
					q.append(" ( " + getStreetNameColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
					q.append(" or " + getStreetNameSNormColumn() + " = ? )");
					qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
				}
				else {
					q.append(" ( " + getStreetNameColumn() + " like ?");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
					q.append(" or " + getStreetNameSNormColumn() + " like ? )");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), Types.VARCHAR);
				}
			}
			if (request.hasParam(RequestKeys.Type)) {
				if (q.length() > 0)
					q.append(" and ");
				else
					q.append(" where ");
				q.append(getStreetTypeColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Type), Types.VARCHAR);
			}
			
			// Prepends the PostGIS segment select, whose geometry comes back as WKT text.
			consulta = selectConsultaPostgisSQL() + q.toString();
		}
		return consulta;
	}

	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		WKTReader wktReader = new WKTReader();
		try {
			while (res.next()) {
				 result = new HashMap<String, Object>(); 
				 try {
					 // Segment rows carry the four house-number range columns, read as strings,
					 // plus both street-name forms; every other tipo value reads the portal
					 // columns instead.
					 if (getTipo().equals("SINPORTAL")) {
						 result.put(getFromLeftColumn(), res.getString(getFromLeftColumn()));
						 result.put(getToLeftColumn(), res.getString(getToLeftColumn()));
						 result.put(getFromRightColumn(), res.getString(getFromRightColumn()));
						 result.put(getToRightColumn(), res.getString(getToRightColumn()));
						 result.put(getStreetNameColumn(), res.getString(getStreetNameColumn()));
						 result.put(getStreetNameSNormColumn(), res.getString(getStreetNameSNormColumn()));
						 result.put(getCodIneViaColumn(), res.getString(getCodIneViaColumn()));
						 result.put(getXViaColumn(), res.getString(getXViaColumn()));
					 }
					 else {
						 // Portal rows carry the number, label and letter columns and both portal
						 // street-name forms.
						 result.put(getNumberPortalColumn(), res.getString(getNumberPortalColumn()));
						 result.put(getStreetNamePortalColumn(), res.getString(getStreetNamePortalColumn()));
						 result.put(getRotuloPortalColumn(), res.getString(getRotuloPortalColumn()));
						 result.put(getLetraPortalColumn(), res.getString(getLetraPortalColumn()));
						 result.put(getStreetNamePortalSNormColumn(), res.getString(getStreetNamePortalSNormColumn()));
						 result.put(getCodIneViaColumn(), res.getString(getCodIneViaColumn()));
						 result.put(getXViaColumn(), res.getString(getXViaColumn()));
					 }
					 // Street type and locality appear in both selects, so they are read for
					 // either row kind.
					 result.put(getStreetTypeColumn(), res.getString(getStreetTypeColumn()));
					 result.put(getLocalityColumn(), res.getString(getLocalityColumn()));
					 if (getGeometria().equals("POSTGIS")) {
						 // AsText delivered the geometry as WKT, which is parsed into a JTS
						 // Geometry; a malformed string raises ParseException and drops just this
						 // row.
						 result.put(getGeometryPostgisColumn(), wktReader.read(res.getString(getGeometryPostgisColumn())));
					 }
					 else {
						 // The raw SDO value is cast to an Oracle STRUCT and converted by the
						 // GeoTools GeometryConverter, built per row from the struct's own
						 // connection and a new GeometryFactory.
						 STRUCT struct = (STRUCT)res.getObject(getGeometryOracleColumn());
						 GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
						 result.put(getGeometryOracleColumn(), gc.asGeometry(struct));
					 }
					 // Reached only when every column and the geometry were read, so partially
					 // filled maps never reach the list.
					 results.add(result);
				 } catch (SQLException sqle1) {
						sqle1.printStackTrace();
				 } catch (ParseException pe) {
					 pe.printStackTrace();
			 	}
			}
		} catch (SQLException sqle) {
			// A failure of the result set itself is thrown on.
			sqle.printStackTrace();
			// Wrapping in RuntimeException lets the failure pass through the interface method
			// without a checked exception; rows read before the failure are not returned.
			throw new RuntimeException(sqle);
		}
		
		return results;
	}

	/**
	 * The portal number column is also used for the ordering of portal queries and as a map key in
	 * portal results.
	 */
	public String getNumberPortalColumn() {
		return numberPortalColumn;
	}

	public void setNumberPortalColumn(String numberPortalColumn) {
		this.numberPortalColumn = numberPortalColumn;
	}

	public String getStreetNamePortalColumn() {
		return streetNamePortalColumn;
	}

	public void setStreetNamePortalColumn(String streetNamePortalColumn) {
		this.streetNamePortalColumn = streetNamePortalColumn;
	}

	/**
	 * Table name used only when the request carries the Portal key.
	 */
	public String getFeaturePortalType() {
		return featurePortalType;
	}

	public void setFeaturePortalType(String featurePortalType) {
		this.featurePortalType = featurePortalType;
	}

	public String getRotuloPortalColumn() {
		return rotuloPortalColumn;
	}

	public void setRotuloPortalColumn(String rotuloPortalColumn) {
		this.rotuloPortalColumn = rotuloPortalColumn;
	}

	/**
	 * Used only in the letter group, which is added only when the Letra key is present.
	 */
	public String getLetraPortalColumn() {
		return letraPortalColumn;
	}

	public void setLetraPortalColumn(String letraPortalColumn) {
		this.letraPortalColumn = letraPortalColumn;
	}

	/**
	 * Second street-name column on the segment table, matched together with streetNameColumn and
	 * returned in segment rows.
	 */
	public String getStreetNameSNormColumn() {
		return streetNameSNormColumn;
	}

	public void setStreetNameSNormColumn(String streetNameSNormColumn) {
		this.streetNameSNormColumn = streetNameSNormColumn;
	}

	/**
	 * Second street-name column on the portal table, paired with streetNamePortalColumn in every
	 * portal name filter.
	 */
	public String getStreetNamePortalSNormColumn() {
		return streetNamePortalSNormColumn;
	}

	public void setStreetNamePortalSNormColumn(String streetNamePortalSNormColumn) {
		this.streetNamePortalSNormColumn = streetNamePortalSNormColumn;
	}

	/**
	 * Selected and returned for both tables, so renaming it affects segment and portal results
	 * alike.
	 */
	public String getCodIneViaColumn() {
		return codIneViaColumn;
	}

	public void setCodIneViaColumn(String codIneViaColumn) {
		this.codIneViaColumn = codIneViaColumn;
	}

	/**
	 * Selected and returned for both tables, like the via code column.
	 */
	public String getXViaColumn() {
		return xViaColumn;
	}

	public void setXViaColumn(String xViaColumn) {
		this.xViaColumn = xViaColumn;
	}
}
