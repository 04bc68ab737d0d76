/*
 * Builds the service search query for PostGIS or Oracle, then turns the result rows into maps and
 * the maps into Servicio objects carrying alias, municipality and point coordinates. Only alias,
 * municipality and geometry are selected, while the Name filter matches the subcategory column.
 * Each query method records the backend in geometria, which procesarResultado and generarRespuesta
 * read to pick the geometry column and decoder, so a query must be built on this instance before
 * results are processed. Parameters are added to QueryParameters in the order their placeholders
 * appear.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.fenvoza.sig.util.GeoPoint;
import com.fenvoza.sig.util.GeomToBBox;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.dto.Servicio;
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
 * Configuracion personalizada para los servicios
 */
public class ServicioConfig implements IConfig{

	// Nombres de las columnas
	private String subcategoriaColumn = "nom_subcategoria";
	private String nombreMunicipioColumn = "nom_municipio";
	/**
	 * Alias is both a returned value and the only ordering key on both backends.
	 */
	private String aliasColumn = "alias";
	/**
	 * Read by both the Locality filter, with the value as the whole pattern, and the Province
	 * filter, with the value as a prefix.
	 */
	private String localityColumn = "cod_ine_municipio";
	private String featureType = "li_lugar_interes";

	// Nombres de la columna de geometria
	private String geometryPostgisColumn = "the_geom";
	/**
	 * Read as a STRUCT and converted to a JTS Geometry in procesarResultado.
	 */
	private String geometryOracleColumn = "geometry";

	/**
	 * Empty until a query is built. Any value other than "POSTGIS", including this default, makes
	 * the processing methods use the Oracle column and converter.
	 */
	private String geometria = "";

	/*
	 * Constructor
	 */
	public ServicioConfig() {
		super();
	}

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

	public void setGeometryOracleColumn(String geometryPropertyColumn) {
		this.geometryOracleColumn = geometryPropertyColumn;
	}

	/**
	 * Construye la consulta de servicios desde postgis.
	 */
	public String selectConsultaPostgisSQL(){
		// AsText returns WKT under the geometry column's own name for WKTReader to parse, and
		// DISTINCT drops repeated rows.
		return "SELECT DISTINCT "+ getAliasColumn() + " , " +getNombreMunicipioColumn() + " , " +
				" AsText(" + getGeometryPostgisColumn() + ") as " + getGeometryPostgisColumn() +" FROM " + getFeatureType();
	}


	/**
	 * Construye la consulta de servicios desde oracle.
	 */
	public String selectConsultaOracleSQL(){
		// The text stops after FROM because consultaOracleSQL appends the parenthesised, numbered
		// subquery as the source.
		return "SELECT " + getAliasColumn() + " , " + getNombreMunicipioColumn() + " , " +getGeometryOracleColumn() + " FROM " ;
	}

	/**
	 * Construye la consulta con los parametros recibidos y la consulta POSTGIS.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		// Recorded for the later processing calls.
		this.setGeometria("POSTGIS");
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			// Name filters on the subcategory, upper-cased in SQL, rather than on the alias that
			// is returned. The %…% value is bound as received.
			q.append(" UPPER("+getSubcategoriaColumn() + ") LIKE ? ");
			qparams.addParameter("%"+ request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Locality)) {
			if (q.length() > 0) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			q.append(getLocalityColumn() + " LIKE ? ");
			// No wildcard is added, so LIKE matches the code exactly unless the value carries its
			// own wildcards.
			qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Province)) {
			if (q.length() > 0) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			q.append(getLocalityColumn() + " LIKE ? ");
			// The trailing % makes a prefix match on the same locality column.
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}

		// Ordenamos por el alias
		q.append(" ORDER BY "+getAliasColumn() + " ASC ");

		// Number is rows skipped and Limite is page size: Number 40 with Limite 20 returns the
		// 41st to 60th rows by alias. The parameters are bound in the order LIMIT, then OFFSET, as
		// the placeholders appear.
		if(request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite)){
			q.append(" LIMIT ? ");
			qparams.addParameter(request.getParam(RequestKeys.Limite),Types.INTEGER);
			q.append(" OFFSET ? ");
			qparams.addParameter(request.getParam(RequestKeys.Number),Types.INTEGER);

		}

		return selectConsultaPostgisSQL() + q.toString();
	}


	/**
	 * Construye la consulta con los parametros recibidos y la consulta ORACLE.
	 */
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		this.setGeometria("ORACLE");
		// ROW_NUMBER is computed after the WHERE added below, so it numbers only matching rows,
		// ordered by alias.
		q.append("(" +
				"SELECT " + getAliasColumn() + " , " + getNombreMunicipioColumn() + " , " + getGeometryOracleColumn() +
				", ROW_NUMBER() OVER (ORDER BY " + getAliasColumn() + " ASC) AS rownumber " +
				"FROM " + getFeatureType());
		// Posicion a partir de la cual empiezan los filtros
		int inicioFiltro = q.length();

		if (request.hasParam(RequestKeys.Name)) {
			// Name is checked first, so it can open the WHERE directly. The later filters compare
			// q's length with inicioFiltro to choose between WHERE and AND.
			q.append(" where ");
			q.append(" UPPER("+getSubcategoriaColumn() + ") LIKE ? ");
			qparams.addParameter("%"+ request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Locality)) {
			if (q.length() > inicioFiltro) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			q.append(getLocalityColumn() + " LIKE ? ");
			qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Province)) {
			if (q.length() > inicioFiltro) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			q.append(getLocalityColumn() + " LIKE ? ");
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}

		// Closes the subquery so the outer WHERE can filter on its rownumber alias.
		q.append(" ) ");

		if(request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite)){
			q.append(" WHERE ");
			String limite = request.getParam(RequestKeys.Limite).toString();
			// Integer.valueOf throws NumberFormatException on non-numeric text, and this method
			// does not catch it.
			int limitInt = Integer.valueOf(limite);
			String number = request.getParam(RequestKeys.Number).toString();
			int numberInt = Integer.valueOf(number);
			int inicio = numberInt;
			// The page covers rownumber inicio+1 through fin: Number 40 with Limite 20 gives > 40
			// and <= 60.
			int fin = inicio + limitInt;

			q.append(" rownumber > ? ");
			qparams.addParameter(inicio,Types.INTEGER);
			q.append(" AND ");
			q.append(" rownumber <= ? ");
			qparams.addParameter(fin,Types.INTEGER);
		}

		// The subquery text follows the FROM that selectConsultaOracleSQL ends with.
		return selectConsultaOracleSQL() + q.toString();
	}

	/**
	 * Procesa los resultados de la consulta recibiendo la disposicion de datos que devuelve la consulta.
	 */
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res){
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		WKTReader wktReader = new WKTReader();

		try {
			while (res.next()){
				result = new HashMap<String, Object>();
				try {
					result.put(getAliasColumn(), res.getString(getAliasColumn()));
					result.put(getNombreMunicipioColumn(), res.getString(getNombreMunicipioColumn()));
					// The decoding follows the backend recorded by the last query: WKT text on
					// PostGIS, or a STRUCT that the GeoTools GeometryConverter converts using the
					// connection it carries.
					if(getGeometria().equals("POSTGIS"))
						result.put(getGeometryPostgisColumn(), wktReader.read(res.getString(getGeometryPostgisColumn())));
					else{
						STRUCT struct = (STRUCT) res.getObject(getGeometryOracleColumn());
						GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());

						result.put(getGeometryOracleColumn(), gc.asGeometry(struct));
					}
					// A row is added only after all its columns are read, so a row failing in the
					// inner catches is left out.
					results.add(result);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					// A row with a null geometry is skipped.
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			// A WKT ParseException has no per-row catch, so it ends the loop and only the rows
			// read so far are returned.
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Genera la respuesta para el proceso de busqueda de servicios.
	 */
	public Servicio[] generarRespuesta(List<Map<String, Object>> results){
		// A row that throws below is skipped without advancing contador, and the array is cut to
		// the rows filled.
		Servicio[] servicios = new Servicio[results.size()];
		int contador = 0;
		System.out.println("Found " + results.size() + " result(s)");
		Iterator<Map<String, Object>> featuresIterator = results.iterator();
		Map<String, Object> result = null;

		while (featuresIterator.hasNext())
		{
			try {
				Servicio servicio = new Servicio();
				result = featuresIterator.next();

				String aliasAttr = (String) result.get(getAliasColumn());
				String municipioAttr = (String) result.get(getNombreMunicipioColumn());

				servicio.setAlias(aliasAttr);
				servicio.setNombreMunicipio(municipioAttr);

				PGgeometry pgGeometry = null;
				// The JTS Geometry is turned back into text with toString and wrapped in a
				// PGgeometry for GeomToBBox.obtenerPoint. A null geometry throws here and falls to
				// the catch below.
				if(getGeometria().equals("POSTGIS"))
					pgGeometry = new PGgeometry(result.get(getGeometryPostgisColumn()).toString());
				else
					pgGeometry = new PGgeometry(result.get(getGeometryOracleColumn()).toString());

				GeoPoint point;
				if (pgGeometry != null) {
					point = GeomToBBox.obtenerPoint(pgGeometry);
				} else {
					point = null;
				}

				// Coordinates are set only when a point is obtained.
				if (point != null) {
					servicio.setX(point.getX());
					servicio.setY(point.getY());
				}
				servicios[contador] = servicio;
				contador++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Arrays.copyOf(servicios, contador);
	}

	public String getNombreMunicipioColumn() {
		return nombreMunicipioColumn;
	}

	public void setNombreMunicipioColumn(String nombreMunicipioColumn) {
		this.nombreMunicipioColumn = nombreMunicipioColumn;
	}

	public String getAliasColumn() {
		return aliasColumn;
	}

	public void setAliasColumn(String aliasColumn) {
		this.aliasColumn = aliasColumn;
	}

	public String getSubcategoriaColumn() {
		return subcategoriaColumn;
	}

	public void setSubcategoriaColumn(String subcategoriaColumn) {
		this.subcategoriaColumn = subcategoriaColumn;
	}

	public String getLocalityColumn() {
		return localityColumn;
	}

	public void setLocalityColumn(String localityColumn) {
		this.localityColumn = localityColumn;
	}

}
