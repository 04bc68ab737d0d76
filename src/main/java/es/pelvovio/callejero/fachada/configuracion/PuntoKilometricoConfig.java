/*
 * Builds parameterised SQL that looks up road kilometre points by road name and by an exact,
 * lowest or highest point number, for either PostGIS or Oracle, and then turns the rows into
 * PuntoKilometrico objects. consultaPostgisSQL or consultaOracleSQL appends the table expression
 * and fills qparams in the same order as the ? markers, and also records the dialect in geometria.
 * procesarResultado and generarRespuesta read that field to choose how the geometry column is
 * decoded, so a query method must run on the same instance before its rows are processed. Table
 * and column names come from the settable fields below and are concatenated straight into the SQL.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.fenvoza.sig.util.GeoPoint;
import com.fenvoza.sig.util.GeomToBBox;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.dto.PuntoKilometrico;
import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.RequestKeys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sql.STRUCT;

import org.geotools.data.oracle.sdo.GeometryConverter;
import org.postgis.PGgeometry;

/**
 * Every SQL string is rebuilt from the getters at call time, so a changed table or column name
 * applies to the next query built.
 */
public class PuntoKilometricoConfig implements IConfig {

	private String pkColumn = "pk";
	private String localityColumn = "cod_ine_municipio";
	private String provinceColumn = "cod_ine_provincia";
	private String nameColumn = "nombre";
	private String carreteraColumn = "nombre_carretera";
	private String textoColumn = "texto";
	private String minPkColumn = "minpk";
	private String maxPkColumn = "maxpk";
	/**
	 * Table holding the kilometre points; it is aliased pk in every generated query.
	 */
	private String featureType = "ctra_punto_kilometrico";
	/**
	 * Table joined on the province column to add the province name to each point; the LEFT JOIN
	 * keeps points that have no matching province row.
	 */
	private String featureExtraType = "da_provincia";

	/**
	 * PostGIS geometry is selected through AsText, so it reaches procesarResultado as WKT text
	 * under this same column name.
	 */
	private String geometryPostgisColumn = "the_geom";
	/**
	 * Oracle geometry is read back as an SDO STRUCT object.
	 */
	private String geometryOracleColumn = "geometry";

	/**
	 * Tipo de geometría de la última consulta generada (POSTGIS u ORACLE).
	 */
	private String geometria="";
	public String getGeometria() {
		return geometria;
	}
	public void setGeometria(String geometria) {
		this.geometria = geometria;
	}

	/**
	 * getFeatureType
	 *
	 * @return string
	 */
	public String getFeatureType()
	{
		return featureType;
	}

	/**
	 * setFeatureType
	 *
	 * @param featureTypeName type
	 */
	public void setFeatureType(String featureTypeName)
	{
		this.featureType=featureTypeName;
	}

	/**
	 * getGeometryPostgisColumn
	 *
	 * @return string
	 */
	public String getGeometryPostgisColumn()
	{
		return geometryPostgisColumn;
	}

	/**
	 * setGeometryPostgisColumn
	 *
	 * @param geometryPropertyName name
	 */
	public void setGeometryPostgisColumn(String geometryPropertyName)
	{
		this.geometryPostgisColumn=geometryPropertyName;
	}

	/**
	 * getGeometryOracleColumn
	 *
	 * @return string
	 */
	public String getGeometryOracleColumn()
	{
		return geometryOracleColumn;
	}


	/**
	 * setGeometryOracleColumn
	 *
	 * @param geometryPropertyColumn column
	 */
	public void setGeometryOracleColumn(String geometryPropertyColumn)
	{
		this.geometryOracleColumn=geometryPropertyColumn;
	}


	/**
	 * Select list for the lowest-point variant, taking the point number and province from the
	 * grouped subquery aliased c; consultaPostgisSQL prefixes selectConsultaPostgisSQL instead.
	 */
	public String selectConsultaMinPostgisSQL() {
		return  "SELECT "
		+ "c."+getMinPkColumn()+" " + ", "
		+"c."+getProvinceColumn()+" " + ", "
		+"p."+getNameColumn()+" " + ", "
		+"pk."+getCarreteraColumn()+" " + ", "
		+" AsText(pk."+getGeometryPostgisColumn()+") as "+getGeometryPostgisColumn()+" "
		+ "FROM ";
	}

	/**
	 * Prefix used by consultaPostgisSQL in every case: it reads from aliases pk and p and ends
	 * with FROM, so the caller must append a table expression.
	 */
	public String selectConsultaPostgisSQL() {
		return  "SELECT "
		+"pk."+getPkColumn()+" " + ", "
		+"pk."+getProvinceColumn()+" " + ", "
		+"p."+getNameColumn()+" " + ", "
		+"pk."+getCarreteraColumn()+" " + ", "
		+ " AsText(pk."+getGeometryPostgisColumn()+") as "+getGeometryPostgisColumn()+" "
		+ "FROM ";
	}

	public String selectConsultaMaxPostgisSQL() {
		return  "SELECT "
				+"c."+getMaxPkColumn()+" " + ", "
				+"c."+getProvinceColumn()+" " + ", "
				+"p."+getNameColumn()+" " + ", "
				+"pk."+getCarreteraColumn()+" " + ", "
				+ " AsText(pk."+getGeometryPostgisColumn()+") as "+getGeometryPostgisColumn()+" "
				+ "FROM ";
	}



	/**
	 * Oracle counterpart of the lowest-point list; it selects the raw geometry column rather than
	 * WKT text.
	 */
	public String selectConsultaMinOracleSQL() {
		return  "SELECT "
		+"c."+getMinPkColumn()+" " + ", "
		+"c."+getProvinceColumn()+" " + ", "
		+"p."+getNameColumn()+" " + ", "
		+"pk."+getCarreteraColumn()+" " + ", "
		+" pk."+getGeometryOracleColumn()+" "
		+ "FROM ";
	}

	/**
	 * SELECT * over the derived table that consultaOracleSQL appends, so its rownumber column also
	 * comes back in each row.
	 */
	public String selectConsultaOracleSQL() {
		return  "SELECT * "
		+ "FROM ";
	}


	public String selectConsultaMaxOracleSQL() {
		return  "SELECT "
				+"c."+getMaxPkColumn()+" " + ", "
				+"c."+getProvinceColumn()+" " + ", "
				+"p."+getNameColumn()+" " + ", "
				+"pk."+getCarreteraColumn()+" " + ", "
				+" pk."+getGeometryOracleColumn()+" "
				+ "FROM ";
	}

	/**
	 * Each request key appends its own table expression, and each addParameter call directly
	 * follows the ? it fills, which keeps qparams in the same order as the markers.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {

		StringBuilder q = new StringBuilder();
		/**
		 * Añadir la geometría a la configuración.
		 */
		this.setGeometria("POSTGIS");

		// Lowest point: the subquery groups matching rows by province and road to get min(pk) for
		// each pair, and the join back to the points table keeps the row whose pk equals that
		// minimum. Example: road A-1 with points 3 to 40 in one province and 41 to 90 in the next
		// yields points 3 and 41.
		if(request.hasParam(RequestKeys.MinPK))
		{
			q.append( "(SELECT min("+getPkColumn()+") "+"as "+getMinPkColumn()+","+getProvinceColumn()+","+getCarreteraColumn()+" from "+ getFeatureType() + " where " + getCarreteraColumn() + " LIKE ?");
			// The name is wrapped in % so that LIKE matches it anywhere in the road name; for
			// example, A-1 also matches A-12.
			qparams.addParameter( "%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR );

			q.append( " group by "+ getProvinceColumn()+","+getCarreteraColumn()+") c JOIN ( " +
					getFeatureType() + " pk  LEFT JOIN "+ getFeatureExtraType()+ " p "
					+ "ON (pk."+getProvinceColumn()+"= p."+getProvinceColumn()+"))"
					+ "ON (pk."+getProvinceColumn()+" = c."+getProvinceColumn()+")"
					+ "WHERE  "
					+ " pk."+getCarreteraColumn()+" = c."+getCarreteraColumn()
					+ " and c."+getMinPkColumn()+" = pk."+getPkColumn()
			);
		}
		// Same shape as the MinPK block, but with max(pk), so it returns the highest point of each
		// province and road pair.
		if(request.hasParam(RequestKeys.MaxPK))
		{
			q.append( "(SELECT max("+getPkColumn()+") "+"as "+getMaxPkColumn()+","+getProvinceColumn()+","+getCarreteraColumn()+" from "+ getFeatureType() + " where " + getCarreteraColumn() + " LIKE ?");
			qparams.addParameter( "%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR );

			q.append( " group by "+ getProvinceColumn()+","+getCarreteraColumn()+") c JOIN ( " +
					getFeatureType() + " pk  LEFT JOIN "+ getFeatureExtraType()+ " p "
					+ "ON (pk."+getProvinceColumn()+"= p."+getProvinceColumn()+"))"
					+ "ON (pk."+getProvinceColumn()+" = c."+getProvinceColumn()+")"
					+ "WHERE  "
					+ " pk."+getCarreteraColumn()+" = c."+getCarreteraColumn()
					+ " and c."+getMaxPkColumn()+" = pk."+getPkColumn()
			);
		}
		// Exact point: this filters on the point number first and then on the road name, and the
		// two parameters are added in that order.
		if(request.hasParam(RequestKeys.PK))
		{
			q.append( getFeatureType()+" pk LEFT JOIN "+ getFeatureExtraType()+ " p "
								+ "ON (pk."+getProvinceColumn()+" = p."+getProvinceColumn()+") "
								+ "WHERE pk."+getPkColumn()+" = ?"
			);
			qparams.addParameter( request.getParam(RequestKeys.PK), Types.INTEGER );
			q.append( " and  pk." + getCarreteraColumn() + " like ?");
			qparams.addParameter( "%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR );
		}

		// The paging below counts rows in this order: road name first, then province code.
		if(request.hasParam(RequestKeys.MinPK) || request.hasParam(RequestKeys.MaxPK))
		{
			q.append(" ORDER BY " +
					getCarreteraColumn() + " ASC, " + getProvinceColumn() + " ASC " );
		}

		if(request.hasParam(RequestKeys.PK))
		{
			q.append(" ORDER BY " +
					"pk."+getCarreteraColumn() + " ASC, " + "pk."+getProvinceColumn() + " ASC " );
		}

		// Paging needs both keys: Limite is the page size and Number the count of rows skipped.
		// Example: Limite 10 and Number 20 give LIMIT 10 OFFSET 20, which is rows 21 to 30.
		if(request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite) )
		{
			q.append(" LIMIT ? ");
			qparams.addParameter(request.getParam(RequestKeys.Limite),Types.INTEGER);
			q.append(" OFFSET ? ");
			qparams.addParameter(request.getParam(RequestKeys.Number),Types.INTEGER);
		}

		// The select list is prefixed last; its trailing FROM is followed by the table expression
		// built above.
		return selectConsultaPostgisSQL() + q.toString();
	}

	/**
	 * Instead of LIMIT/OFFSET, each case adds a ROW_NUMBER() column named rownumber, and paging
	 * filters on it.
	 */
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {

		StringBuilder q = new StringBuilder();
		/**
		 * Añadir la geometría a la configuración.
		 */
		this.setGeometria("ORACLE");
		/**
		 * Sentencia Oracle que devuelve tanto el punto mayor como el minimo según el parámetro de entrada Name
		 */
		if(request.hasParam(RequestKeys.MinPK))
		{
			// ROW_NUMBER is computed over the grouped rows, ordered by road and then province, so
			// each province and road pair gets one number, counted from 1.
			q.append( "(SELECT min("+getPkColumn()+") "+"as "+getMinPkColumn()+","+getProvinceColumn()+","+getCarreteraColumn()+", ROW_NUMBER() " +
					"OVER ( ORDER BY " + getCarreteraColumn() + " ASC, " + getProvinceColumn() + " ASC " +
					") AS rownumber FROM " + getFeatureType() + " where " + getCarreteraColumn() + " LIKE ?");
			qparams.addParameter( "%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR );

			q.append( " group by "+ getProvinceColumn()+","+getCarreteraColumn()+") c JOIN ( " +
					getFeatureType() + " pk  LEFT JOIN "+ getFeatureExtraType()+ " p "
					+ "ON (pk."+getProvinceColumn()+"= p."+getProvinceColumn()+"))"
					+ "ON (pk."+getProvinceColumn()+" = c."+getProvinceColumn()+")"
					+ "WHERE  "
					+ " pk."+getCarreteraColumn()+" = c."+getCarreteraColumn()
					+ " and c."+getMinPkColumn()+" = pk."+getPkColumn()
			);

		}
		// Mirror of the MinPK block using max(pk).
		if(request.hasParam(RequestKeys.MaxPK))
		{
			q.append( "(SELECT max("+getPkColumn()+") "+"as "+getMaxPkColumn()+","+getProvinceColumn()+","+getCarreteraColumn()+", ROW_NUMBER() " +
					"OVER ( ORDER BY " + getCarreteraColumn() + " ASC, " + getProvinceColumn() + " ASC " +
					") AS rownumber FROM " + getFeatureType() + " where " + getCarreteraColumn() + " LIKE ?");
			qparams.addParameter( "%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR );

			q.append( " group by "+ getProvinceColumn()+","+getCarreteraColumn()+") c JOIN ( " +
					getFeatureType() + " pk  LEFT JOIN "+ getFeatureExtraType()+ " p "
					+ "ON (pk."+getProvinceColumn()+"= p."+getProvinceColumn()+"))"
					+ "ON (pk."+getProvinceColumn()+" = c."+getProvinceColumn()+")"
					+ "WHERE  "
					+ " pk."+getCarreteraColumn()+" = c."+getCarreteraColumn()
					+ " and c."+getMaxPkColumn()+" = pk."+getPkColumn()
			);
		}

		// The whole filtered select is wrapped in parentheses so that the outer SELECT * can
		// filter on its rownumber alias, which the inner WHERE cannot reference.
		if(request.hasParam(RequestKeys.PK))
		{
			q.append("(" +
					"SELECT "
					+"pk."+getPkColumn()+" " + ", "
					+"pk."+getProvinceColumn()+" " + ", "
					+"p."+getNameColumn()+" " + ", "
					+"pk."+getCarreteraColumn()+" " + ", "
					+" pk."+getGeometryOracleColumn() + ", "
					+"ROW_NUMBER() OVER ( ORDER BY " + "pk."+getCarreteraColumn() + " ASC, " + "pk."+getProvinceColumn() + " ASC " +
					") AS rownumber FROM "+getFeatureType()+" pk"
					+ " LEFT JOIN "+ getFeatureExtraType()+ " p "
					+ "ON (pk."+getProvinceColumn()+" = p."+getProvinceColumn()+") "
					+ "WHERE pk."+getPkColumn()+" = ?"
			);
			qparams.addParameter( request.getParam(RequestKeys.PK), Types.INTEGER );
			q.append( " and  pk." + getCarreteraColumn() + " like ?");
			qparams.addParameter( "%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR );
		}

		// Closes the derived table opened above; this must come before the paging condition, which
		// belongs to the outer query.
		if(request.hasParam(RequestKeys.PK))
		{
			q.append(" ) " );
		}


		if(request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite) )
		{
			// With PK, the outer query has no WHERE yet, so paging opens one; the Min/Max
			// expressions already end in a WHERE clause, so paging extends it with AND.
			if(request.hasParam(RequestKeys.PK))
			{
				q.append(" WHERE ");
			}
			if( request.hasParam(RequestKeys.MinPK) || request.hasParam(RequestKeys.MaxPK))
			{
				q.append(" AND ");
			}
			// Both values are parsed as decimal ints, so non-numeric input throws
			// NumberFormatException out of this method.
			String limite =request.getParam(RequestKeys.Limite).toString();
			int limitInt = Integer.valueOf(limite);
			String number = request.getParam(RequestKeys.Number).toString();
			int numberInt = Integer.valueOf(number);
			// Turns the offset and page size into a rownumber window. Example: Number 20 and
			// Limite 10 give rownumber > 20 and <= 30, which is rows 21 to 30, the same page as
			// the PostGIS LIMIT/OFFSET.
			int min = numberInt;
			int max = min+limitInt;
			q.append(" rownumber > ? ");
			qparams.addParameter(min,Types.INTEGER);
			q.append(" AND ");
			q.append(" rownumber <= ? ");
			qparams.addParameter(max,Types.INTEGER);

		}
		return selectConsultaOracleSQL() + q.toString();
	}

	/**
	 * Convierte las filas del resultado en mapas de atributos.
	 *
	 * @param res resultado de la consulta
	 *
	 */
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		// Each row becomes a map keyed by the configured column names, and generarRespuesta reads
		// the values back with those same keys.
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		WKTReader wktReader = new WKTReader();

		try {
			while (res.next()) {
				result = new HashMap<String, Object>();
				try {


					// The point number, province code, road and province name are read as strings,
					// whatever their SQL type.
					result.put(getPkColumn(), res.getString(getPkColumn()));
					result.put(getProvinceColumn(), res.getString(getProvinceColumn()));
					result.put(getCarreteraColumn(), res.getString(getCarreteraColumn()));
					result.put(getNameColumn(), res.getString(getNameColumn()));

					// Geometry decoding follows the dialect of the last query built on this
					// instance.
					if(getGeometria().equals("POSTGIS"))
					{
						// A ParseException here leaves the loop through the outer catch and is
						// thrown on.
						result.put(getGeometryPostgisColumn(), wktReader.read(res.getString(getGeometryPostgisColumn())));
					}
					else
					{
						// The Oracle value is cast to an SDO STRUCT, and GeoTools converts it to a
						// JTS Geometry using that value's own Oracle connection.
						STRUCT struct = (STRUCT) res.getObject(getGeometryOracleColumn());
						GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
						result.put(getGeometryOracleColumn(), gc.asGeometry(struct));
					}
					// A row is added only after all its columns are read, so a row that fails with
					// an SQLException is logged and dropped while the loop carries on.
					results.add(result);
				} catch (SQLException sqle1) {
					sqle1.printStackTrace();
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// A failure outside a single row, such as one from next(), ends processing and is
			// rethrown unchecked.
			throw new RuntimeException(sqle);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return results;
	}

	/**
	 * Método que genera la repuesta al cliente. Devuelve un rango de puntos kilométricos de una carretera concreta.
	 *
	 * @param results filas procesadas
	 *
	 */
	public PuntoKilometrico[] generarRespuesta(List<Map<String, Object>> results) {
		// The array is sized for every input row; slots left by skipped rows are trimmed at the
		// end.
		PuntoKilometrico[] puntosKilometricos = new PuntoKilometrico[results.size()];
		int contador = 0;
		// The count printed is the input size, taken before any rows are skipped.
		System.out.println("Found "+results.size()+" result(s)");
		Iterator<Map<String, Object>> featuresIterator = results.iterator();
		Map<String, Object> result = null;
		while (featuresIterator.hasNext()) {
			try {

				PuntoKilometrico puntoKilometrico = new PuntoKilometrico();
				PGgeometry pgGeometry = null;
				result = featuresIterator.next();
				// The values are looked up with the keys procesarResultado used, so the column
				// setters must not change between the two calls.
				String pkAttr = (String) result.get(getPkColumn());
				String carreteraAttr = (String) result.get(getCarreteraColumn());
				String nombreProvinciaAttr =(String) result.get(getNameColumn());
				puntoKilometrico.setPk(pkAttr);
				puntoKilometrico.setCarretera(carreteraAttr);
				puntoKilometrico.setProvincia(nombreProvinciaAttr);
				// In both branches the map holds a JTS Geometry, whose toString gives WKT that
				// PGgeometry parses, so both dialects share one conversion path.
				if(getGeometria().equals("POSTGIS"))
				{
					// A missing geometry makes toString throw a NullPointerException, which is
					// caught below and leaves that point out.
					pgGeometry = new PGgeometry(result.get(getGeometryPostgisColumn()).toString());
				}
				else
				{
					pgGeometry = new PGgeometry(result.get(getGeometryOracleColumn()).toString());
				}
				GeoPoint point;
				if (pgGeometry != null) {
					point = GeomToBBox.obtenerPoint(pgGeometry);
				} else {
					point = null;
				}
				// X and Y are set only when a point was obtained; otherwise they stay unset on the
				// returned object.
				if (point != null) {
					puntoKilometrico.setX(point.getX());
					puntoKilometrico.setY(point.getY());
				}
				// contador advances only on success, which keeps the filled slots contiguous from
				// index 0.
				puntosKilometricos[contador] = puntoKilometrico;
				contador++;

			} catch (Exception e) {
				// Any failure for one row is logged and that row is skipped; the loop goes on with
				// the next.
				e.printStackTrace();
			}
		}

		// Rows that were skipped leave no empty slot behind.
		return Arrays.copyOf(puntosKilometricos, contador);
	}

	/**
	 * The point number column is also the map key for the point number in procesarResultado and
	 * generarRespuesta.
	 */
	public String getPkColumn() {
		return pkColumn;
	}

	public void setPkColumn(String pkColumn) {
		this.pkColumn = pkColumn;
	}

	public String getLocalityColumn() {
		return localityColumn;
	}

	public void setLocalityColumn(String localityColumn) {
		this.localityColumn = localityColumn;
	}

	/**
	 * Column of the province table holding the province name, which is returned as the provincia
	 * of each point.
	 */
	public String getNameColumn() {
		return nameColumn;
	}

	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	/**
	 * Road name column: it is matched with LIKE against the request name and used for grouping and
	 * ordering.
	 */
	public String getCarreteraColumn() {
		return carreteraColumn;
	}

	public void setCarreteraColumn(String carreteraColumn) {
		this.carreteraColumn = carreteraColumn;
	}

	public String getTextoColumn() {
		return textoColumn;
	}
	public void setTextoColumn(String textoColumn) {
		this.textoColumn = textoColumn;
	}

	public String getFeatureExtraType() {
		return featureExtraType;
	}

	public void setFeatureExtraType(String featureExtraType) {
		this.featureExtraType = featureExtraType;
	}

	/**
	 * The province code is the join key between the points table and the province table, and also
	 * a grouping key in the lowest and highest point subqueries.
	 */
	public String getProvinceColumn() {
		return provinceColumn;
	}

	public void setProvinceColumn(String provinceColumn) {
		this.provinceColumn = provinceColumn;
	}

	/**
	 * minpk and maxpk name the aggregate aliases in the grouped subqueries, and the join compares
	 * them with the pk of each point row.
	 */
	public String getMinPkColumn() {
		return minPkColumn;
	}

	public void setMinPkColumn(String minPkColumn) {
		this.minPkColumn = minPkColumn;
	}

	public String getMaxPkColumn() {
		return maxPkColumn;
	}

	public void setMaxPkColumn(String maxPkColumn) {
		this.maxPkColumn = maxPkColumn;
	}

}
