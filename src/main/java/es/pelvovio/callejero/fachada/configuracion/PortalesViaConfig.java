/*
 * Builds parameterised SQL that looks up rows of a portal table for either an Oracle or a PostGIS
 * database, filtering by municipality, province prefix, street type, street name, portal number,
 * letter and street code, and then turns the returned rows into maps keyed by column name, each
 * with a JTS geometry. Every table and column name is a mutable field with a default, so the same
 * code can serve another schema. A consulta method fills a StringBuilder with the where and order
 * by text while pushing one value into QueryParameters per placeholder, in the same order, and
 * puts the matching select list in front. Each consulta method also stores the database kind and
 * row kind in the geometria and tipo fields, which procesarResultado reads, so a result set must
 * be processed on the same instance after the query that produced it.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.STRUCT;

import org.geotools.data.oracle.sdo.GeometryConverter;

/**
 * Every field has a default, so a new instance works without calling any setter; the setters only
 * rename columns or the table.
 */
public class PortalesViaConfig implements IConfig {


	/**
	 * The four range columns are read only by the SINPORTAL branch of procesarResultado and are
	 * not in either select list built below.
	 */
	private String fromLeftColumn = "n_imp_baj";
	private String toLeftColumn = "n_imp_alt";
	private String fromRightColumn = "n_par_baj";
	private String toRightColumn = "n_par_alt";
	private String streetNameColumn = "nombre";
	/**
	 * Second street name column; every name filter tests it with OR against
	 * streetNamePortalColumn, and the portal row map returns it.
	 */
	private String streetNamePortalSNormColumn = "nombre_via";
	private String streetTypeColumn = "tipo_via";
	private String localityColumn = "cod_ine_municipio";
	private String numberPortalColumn = "num_portal";
	private String streetNamePortalColumn = "nombre_via_norm";
	private String rotuloPortalColumn = "rotulo";
	private String letraPortalColumn = "letra_portal";
	private String codIneViaColumn = "cod_ine_via";
	/**
	 * Column compared with the NumeroVia request value; that condition is ANDed with everything
	 * else in the where clause.
	 */
	private String xViaColumn = "x_via";
	/**
	 * Table named after from in both select lists.
	 */
	private String featurePortalType = "cjro_portal";
	/**
	 * PostGIS selects this column through AsText under the same name, so procesarResultado can
	 * read it back by that name as WKT text.
	 */
	private String geometryPostgisColumn = "the_geom";
	/**
	 * Oracle selects this column raw, and procesarResultado reads it as an oracle.sql.STRUCT.
	 */
	private String geometryOracleColumn = "geometry";
	/**
	 * Row kind read by procesarResultado: both consulta methods set PORTAL, and only the value
	 * SINPORTAL switches to the range-column set.
	 */
	private String tipo = "";
	/**
	 * Database kind read by procesarResultado: POSTGIS selects WKT parsing, and any other value,
	 * the empty default included, takes the Oracle STRUCT path.
	 */
	private String geometria = "";

	public boolean isExactSearch() {
		return exactSearch;
	}

	public void setExactSearch(boolean exactSearch) {
		this.exactSearch = exactSearch;
	}

	/**
	 * When true, the name filter uses = with the raw name; when false, it uses like with the
	 * pattern built by divideCadena.
	 */
	private boolean exactSearch = false;

	public String getGeometria() {
		return geometria;
	}

	public void setGeometria(String geometria) {
		this.geometria = geometria;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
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
	 * Select list only, with no where clause; consultaPostgisSQL appends the filter and the order
	 * by.
	 */
	public String selectConsultaPortalPostgisSQL() {
		return "select " + this.getNumberPortalColumn() + "," + this.getLocalityColumn() + "," + this.getStreetNamePortalColumn() + "," + this.getStreetTypeColumn() + "," + this.getRotuloPortalColumn() + "," + this.getLetraPortalColumn()
				+ "," + this.getCodIneViaColumn() + "," + this.getXViaColumn() + "," + this.getStreetNamePortalSNormColumn() + "," + "AsText(" + this.getGeometryPostgisColumn() + ") as " + this.getGeometryPostgisColumn() + " from "
				+ this.getFeaturePortalType();
	}

	/**
	 * Oracle select list; unlike the PostGIS one, it returns the geometry column as stored, not as
	 * text.
	 */
	public String selectConsultaPortalOracleSQL() {
		return "select " + this.getNumberPortalColumn() + "," + this.getLocalityColumn() + "," + this.getStreetNamePortalColumn() + "," + this.getStreetTypeColumn() + "," + this.getRotuloPortalColumn() + "," + this.getLetraPortalColumn()
				+ "," + this.getCodIneViaColumn() + "," + this.getXViaColumn() + "," + this.getStreetNamePortalSNormColumn() + "," + this.getGeometryOracleColumn() + " from " + this.getFeaturePortalType();
	}

	/*
	 * Consulta de portales de vias oracle
	 * 
	 * @param request: peticion que contiene los parametros de la consulta
	 * 
	 * @param qparams: objeto donde se guardan los parametros de la consulta
	 */
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		// q holds only the where and order by text; it either stays empty or starts with " where",
		// and the NumeroVia step relies on that.
		StringBuilder q = new StringBuilder();
		String consulta = "";
		// Stored on the instance so procesarResultado picks the right columns and geometry
		// decoder; a later consulta call on the same instance overwrites both values.
		setTipo("");
		setGeometria("ORACLE");
		setTipo("PORTAL");
		// set query filter for locality if the parameter is hasParam.
		if (request.hasParam(RequestKeys.Locality)) {
			// The first condition added opens " where ( " and each later one joins with and; the
			// bracket is closed once after the name filter.
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			q.append(this.getLocalityColumn() + " = ?");
			qparams.addParameter(request.getParam(RequestKeys.Locality), java.sql.Types.VARCHAR);
		}

		// set query filter for province if the parameter is hasParam.
		if (request.hasParam(RequestKeys.Province)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			// Matches the municipality column by prefix: Province 28 binds "28%", so any code
			// starting with 28 matches; with Locality also set, both conditions apply to the same
			// column.
			q.append(this.getLocalityColumn() + " like ?");
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", java.sql.Types.VARCHAR);
		}

		// set query filter for street type if the parameter is hasParam.
		if (request.hasParam(RequestKeys.Type)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			q.append(this.getStreetTypeColumn() + " = ?");
			qparams.addParameter(request.getParam(RequestKeys.Type), java.sql.Types.VARCHAR);
		}

		// set query filter for street name if the parameter is hasParam.
		// if the user want to use exact search u can use the configuration
		// exactSearch
		// we can use the field name on the archive or the field nameSNorm.
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			// Both branches add two placeholders and bind the same value twice, because the name
			// is tested against the two name columns with OR.
			if (exactSearch) {
				q.append(" ( " + this.getStreetNamePortalColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);
				q.append(" or " + this.getStreetNamePortalSNormColumn() + " = ? )");
				qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);

			} else {
				q.append(" (" + this.getStreetNamePortalColumn() + " like ?");
				// Example: Name "gran via" binds "%gran%via%" to each of the two placeholders.
				qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
				q.append(" or " + this.getStreetNamePortalSNormColumn() + " like ? ) ");
				qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
			}
		}

		// Closes the bracket opened by " where ( ", and only if that bracket was opened.
		if (q.length() > 0)
			q.append(" ) ");

		// set query filter for street letter if the parameter is hasParam.
		// if the letra is entered, we will join with the street parameters
		// select the portal letra.
		// if no letra it has set, so not letra will be used at the query.
		if (request.hasParam(RequestKeys.Letra)) {
			// The Letra group is ORed with the first group, so a row meeting the first group
			// matches whatever its letter or portal is; with no first group, this group alone
			// forms the where clause.
			if (q.length() > 0)
				q.append(" or ");
			else
				q.append(" where ");
			q.append("(");
			// consultaParcial records whether the group already holds a condition, so and is
			// written only between conditions and never right after the opening bracket.
			boolean consultaParcial = false;
			if (request.hasParam(RequestKeys.Locality)) {
				if (consultaParcial)
					q.append(" and ");
				q.append(this.getLocalityColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Locality), java.sql.Types.VARCHAR);
				consultaParcial = true;
			}

			if (request.hasParam(RequestKeys.Province)) {
				if (consultaParcial)
					q.append(" and ");
				q.append(this.getLocalityColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Province) + "%", java.sql.Types.VARCHAR);
				consultaParcial = true;
			}

			if (request.hasParam(RequestKeys.Type)) {
				if (consultaParcial)
					q.append(" and ");
				q.append(this.getStreetTypeColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Type), java.sql.Types.VARCHAR);
				consultaParcial = true;
			}
			// A Portal value of "-1" adds no portal number condition; any other value is bound as
			// INTEGER.
			if (request.hasParam(RequestKeys.Portal) && !request.getParam(RequestKeys.Portal).toString().equals("-1")) {

				if (consultaParcial)
					q.append(" and ");
				q.append(this.getNumberPortalColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Portal), java.sql.Types.INTEGER);
				consultaParcial = true;
			}
			if (request.hasParam(RequestKeys.Name)) {
				if (consultaParcial)
					q.append(" and ");
				if (exactSearch) {
					q.append(" ( " + this.getStreetNamePortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);
					consultaParcial = true;
					q.append(" or " + this.getStreetNamePortalSNormColumn() + " = ? )");
					qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);

				} else {
					q.append(" (" + this.getStreetNamePortalColumn() + " like ?");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
					consultaParcial = true;
					q.append(" or " + this.getStreetNamePortalSNormColumn() + " like ? ) ");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
				}
			}
			if (consultaParcial)
				q.append(" and ");
			// The letter is bound unchanged, so this like acts as equality unless the value itself
			// holds % or _.
			q.append(this.getLetraPortalColumn() + " like ?");
			qparams.addParameter(request.getParam(RequestKeys.Letra), java.sql.Types.VARCHAR);

			q.append(")");
		}

		// set query filter for streetnumber if the parameter is hasParam.
		// It applies to the whole where clause, the Letra group included.
		if (request.hasParam(RequestKeys.NumeroVia)) {
			// A non-empty q always starts with " where", so replacing its first six characters
			// wraps everything so far: " where ( A ) or (B)" becomes " where ( ( A ) or (B) ) and
			// x_via = ?". The value is bound last to match that placeholder's position.
			if (q.length() > 0)
				q.replace(0, " where".length(), " where (").append(" ) and ");
			else
				q.append(" where ");
			q.append(this.getXViaColumn() + " = ?");
			qparams.addParameter(request.getParam(RequestKeys.NumeroVia), java.sql.Types.VARCHAR);
		}

		// The order by is added even when no filter is set, and then the query returns the whole
		// table ordered by portal number.
		q.append(" order by " + this.getNumberPortalColumn());

		// At this point the values in qparams line up one to one with the ? marks, read left to
		// right.
		consulta = selectConsultaPortalOracleSQL() + q.toString();
		return consulta;
	}

	/*
	 * Consulta de portales de vias postgis
	 * 
	 * @param request: peticion que contiene los parametros de la consulta
	 * 
	 * @param qparams: objeto donde se guardan los parametros de la consulta
	 */

	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		// Builds the same where clause as consultaOracleSQL, step by step; only the geometria
		// value and the select list differ, so a change to one filter has to be made in both
		// methods.
		StringBuilder q = new StringBuilder();
		String consulta = "";
		setTipo("");
		// POSTGIS makes procesarResultado parse the geometry column as WKT text.
		setGeometria("POSTGIS");
		setTipo("PORTAL");
		// set query filter for locality if the parameter is hasParam.
		if (request.hasParam(RequestKeys.Locality)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			q.append(this.getLocalityColumn() + " = ?");
			qparams.addParameter(request.getParam(RequestKeys.Locality), java.sql.Types.VARCHAR);
		}

		// set query filter for province if the parameter is hasParam.
		if (request.hasParam(RequestKeys.Province)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			q.append(this.getLocalityColumn() + " like ?");
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", java.sql.Types.VARCHAR);
		}

		// set query filter for street type if the parameter is hasParam.
		if (request.hasParam(RequestKeys.Type)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			q.append(this.getStreetTypeColumn() + " = ?");
			qparams.addParameter(request.getParam(RequestKeys.Type), java.sql.Types.VARCHAR);
		}

		// set query filter for street name if the parameter is hasParam.
		// if the user want to use exact search u can use the configuration
		// exactSearch
		// we can use the field name on the archive or the field nameSNorm.
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ( ");
			if (exactSearch) {
				q.append(" ( " + this.getStreetNamePortalColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);
				q.append(" or " + this.getStreetNamePortalSNormColumn() + " = ? )");
				qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);

			} else {
				q.append(" (" + this.getStreetNamePortalColumn() + " like ?");
				qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
				q.append(" or " + this.getStreetNamePortalSNormColumn() + " like ? ) ");
				qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
			}
		}

		if (q.length() > 0)
			q.append(" ) ");

		// set query filter for street letter if the parameter is hasParam.
		// if the letra is entered, we will join with the street parameters
		// select the portal letra.
		// if no letra it has set, so not letra will be used at the query.
		if (request.hasParam(RequestKeys.Letra)) {
			if (q.length() > 0)
				q.append(" or ");
			else
				q.append(" where ");
			q.append("(");
			boolean consultaParcial = false;
			if (request.hasParam(RequestKeys.Locality)) {
				if (consultaParcial)
					q.append(" and ");
				q.append(this.getLocalityColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Locality), java.sql.Types.VARCHAR);
				consultaParcial = true;
			}

			if (request.hasParam(RequestKeys.Province)) {
				if (consultaParcial)
					q.append(" and ");
				q.append(this.getLocalityColumn() + " like ?");
				qparams.addParameter(request.getParam(RequestKeys.Province) + "%", java.sql.Types.VARCHAR);
				consultaParcial = true;
			}

			if (request.hasParam(RequestKeys.Type)) {
				if (consultaParcial)
					q.append(" and ");
				q.append(this.getStreetTypeColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Type), java.sql.Types.VARCHAR);
				consultaParcial = true;
			}
			// As in the Oracle method, the value "-1" leaves the portal number unfiltered.
			if (request.hasParam(RequestKeys.Portal) && !request.getParam(RequestKeys.Portal).toString().equals("-1")) {

				if (consultaParcial)
					q.append(" and ");
				q.append(this.getNumberPortalColumn() + " = ?");
				qparams.addParameter(request.getParam(RequestKeys.Portal), java.sql.Types.INTEGER);
				consultaParcial = true;
			}
			if (request.hasParam(RequestKeys.Name)) {
				if (consultaParcial)
					q.append(" and ");
				if (exactSearch) {
					q.append(" ( " + this.getStreetNamePortalColumn() + " = ?");
					qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);
					consultaParcial = true;
					q.append(" or " + this.getStreetNamePortalSNormColumn() + " = ? )");
					qparams.addParameter(request.getParam(RequestKeys.Name), java.sql.Types.VARCHAR);

				} else {
					q.append(" (" + this.getStreetNamePortalColumn() + " like ?");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
					consultaParcial = true;
					q.append(" or " + this.getStreetNamePortalSNormColumn() + " like ? ) ");
					qparams.addParameter(divideCadena(request.getParam(RequestKeys.Name).toString()), java.sql.Types.VARCHAR);
				}
			}
			if (consultaParcial)
				q.append(" and ");
			q.append(this.getLetraPortalColumn() + " like ?");
			qparams.addParameter(request.getParam(RequestKeys.Letra), java.sql.Types.VARCHAR);

			q.append(")");
		}

		// set query filter for streetnumber if the parameter is hasParam.
		// It applies to the whole where clause, the Letra group included.
		if (request.hasParam(RequestKeys.NumeroVia)) {
			// Same wrapping as in the Oracle method: the leading " where" becomes " where (" so
			// the street code condition applies to the whole clause.
			if (q.length() > 0)
				q.replace(0, " where".length(), " where (").append(" ) and ");
			else
				q.append(" where ");
			q.append(this.getXViaColumn() + " = ?");
			qparams.addParameter(request.getParam(RequestKeys.NumeroVia), java.sql.Types.VARCHAR);
		}

		q.append(" order by " + this.getNumberPortalColumn());
		// This select list returns the geometry through AsText, which matches the WKT parsing that
		// geometria selects.
		consulta = selectConsultaPortalPostgisSQL() + q.toString();

		return consulta;
	}

	/**
	 * Turns the words into a like pattern that requires them in order with anything between: "gran
	 * via" splits into gran and via and gives "%gran%via%". Repeated spaces add empty parts that
	 * become %%, which changes nothing, and an empty string gives "%%", which matches every
	 * non-null value.
	 */
	private String divideCadena(String param) {
		String[] cadenas = param.split(" ");
		String result = "";
		for (String cad : cadenas) {
			result = result + "%" + cad;
		}
		return result + "%";
	}

	/*
	 * metodo que procesa el resultado de la consulta
	 * 
	 * @param ResultSet res:resultado que devuelve la consulta sql y sobre el
	 * cual se trabaja
	 */
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		// Builds one map per row, keyed by the configured column names. A row whose read fails is
		// printed and left out, and a failure in res.next ends the loop and returns the rows read
		// before it.
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		// One WKT reader is reused for every row.
		WKTReader wktReader = new WKTReader();

		try {
			// process result set
			while (res.next()) {
				// A fresh map for each row, so a row that fails halfway adds nothing to the list.
				result = new HashMap<String, Object>();
				try {
					// tipo comes from the last consulta call on this instance; street type,
					// locality and geometry are read for both row kinds.
					if (getTipo().equals("SINPORTAL")) {
						result.put(this.getFromLeftColumn(), res.getString(this.getFromLeftColumn()));
						result.put(this.getToLeftColumn(), res.getString(this.getToLeftColumn()));
						result.put(this.getFromRightColumn(), res.getString(this.getFromRightColumn()));
						result.put(this.getToRightColumn(), res.getString(this.getToRightColumn()));
						result.put(this.getStreetNameColumn(), res.getString(this.getStreetNameColumn()));
						result.put(this.getXViaColumn(), res.getString(this.getXViaColumn()));
						result.put(this.getCodIneViaColumn(), res.getString(this.getCodIneViaColumn()));

					} else {
						result.put(this.getNumberPortalColumn(), res.getString(this.getNumberPortalColumn()));
						result.put(this.getStreetNamePortalColumn(), res.getString(this.getStreetNamePortalColumn()));
						result.put(this.getRotuloPortalColumn(), res.getString(this.getRotuloPortalColumn()));
						result.put(this.getLetraPortalColumn(), res.getString(this.getLetraPortalColumn()));
						result.put(this.getCodIneViaColumn(), res.getString(this.getCodIneViaColumn()));
						result.put(this.getXViaColumn(), res.getString(this.getXViaColumn()));
						result.put(this.getStreetNamePortalSNormColumn(), res.getString(this.getStreetNamePortalSNormColumn()));

					}
					result.put(this.getStreetTypeColumn(), res.getString(this.getStreetTypeColumn()));
					result.put(this.getLocalityColumn(), res.getString(this.getLocalityColumn()));
					// Only the exact string POSTGIS selects WKT parsing; otherwise the column must
					// hold an Oracle spatial STRUCT, whose own connection is passed to the
					// geotools converter.
					if (getGeometria().equals("POSTGIS")) {
						// get geometry property and add to result set.
						result.put(this.getGeometryPostgisColumn(), wktReader.read(res.getString(this.getGeometryPostgisColumn())));
					} else {
						// get geometry from oracle
						STRUCT struct = (STRUCT) res.getObject(this.getGeometryOracleColumn());
						// A new converter is built for each row, from that row's STRUCT
						// connection.
						GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
						// add geometry prop to result
						result.put(this.getGeometryOracleColumn(), gc.asGeometry(struct));
					}

					// Reached only when every read for the row has succeeded.
					results.add(result);

				} catch (SQLException sqle1) {
					sqle1.printStackTrace();
				} catch (ParseException pe) {
					pe.printStackTrace();
				} catch (NullPointerException npe) {
					// A row with a null geometry is skipped.
					npe.printStackTrace();
				}
			}

		} catch (SQLException sqle) {
			// An error from res.next ends processing, and the caller gets the rows gathered so far
			// with no sign of the failure.
			sqle.printStackTrace();
		}

		// Never null; the list is empty when no row is read successfully.
		return results;
	}

	public String getNumberPortalColumn() {
		return numberPortalColumn;
	}

	/**
	 * Renaming this column changes the select lists, the portal filter, the order by and the
	 * result map key together.
	 */
	public void setNumberPortalColumn(String numberPortalColumn) {
		this.numberPortalColumn = numberPortalColumn;
	}

	public String getStreetNamePortalColumn() {
		return streetNamePortalColumn;
	}

	public void setStreetNamePortalColumn(String streetNamePortalColumn) {
		this.streetNamePortalColumn = streetNamePortalColumn;
	}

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

	public String getLetraPortalColumn() {
		return letraPortalColumn;
	}

	public void setLetraPortalColumn(String letraPortalColumn) {
		this.letraPortalColumn = letraPortalColumn;
	}

	public String getCodIneViaColumn() {
		return codIneViaColumn;
	}

	public void setCodIneViaColumn(String codIneViaColumn) {
		this.codIneViaColumn = codIneViaColumn;
	}

	public String getStreetNamePortalSNormColumn() {
		return streetNamePortalSNormColumn;
	}

	/**
	 * Changing this column affects both name filters, the select lists and the portal result map
	 * key.
	 */
	public void setStreetNamePortalSNormColumn(String streetNamePortalSNormColumn) {
		this.streetNamePortalSNormColumn = streetNamePortalSNormColumn;
	}

	public String getXViaColumn() {
		return xViaColumn;
	}

	/**
	 * Changing this column moves both the NumeroVia filter and the result map key for the street
	 * code.
	 */
	public void setXViaColumn(String xViaColumn) {
		this.xViaColumn = xViaColumn;
	}

}
