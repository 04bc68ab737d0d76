/*
 * Builds the sede search query for either PostGIS or Oracle. It then turns the result rows into
 * maps keyed by column name, and those maps into Sede objects with point coordinates. Column and
 * table names live in fields with defaults and setters, so every SQL fragment and every map key
 * come from the same values. Each query method records the backend in geometria, and
 * procesarResultado and generarRespuesta read it to choose the geometry column and decoder, so a
 * query must be built on this instance before results are processed. Filter values are added to
 * QueryParameters in the same order as their ? placeholders appear in the SQL.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.fenvoza.sig.util.GeoPoint;
import com.fenvoza.sig.util.GeomToBBox;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.dto.Sede;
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

/**
 * Configuracion personalizada para las sedes
 */
public class SedeConfig implements IConfig{

	// Nombres de las columnas
	private String nameColumn = "nombre";
	private String unidadOrganizativaColumn = "unidad_organizativa";
	private String nombreMunicipioColumn = "municipio";
	private String viaColumn = "nombre_via";
	private String numberColumn = "numero_via";
	private String organismoColumn = "organismo";
	/**
	 * Column read by both the Locality and the Province filters: the first binds its value as the
	 * whole LIKE pattern, the second as a prefix.
	 */
	private String localityColumn = "cod_ine_municipio";
	/**
	 * Table or view queried by both backends; for Oracle it is named only inside the subquery
	 * built by consultaOracleSQL.
	 */
	private String featureType = "sedes_listado";

	// Nombres de la columna de geometria
	private String geometryPostgisColumn = "the_geom";
	/**
	 * Read as a STRUCT and converted to a JTS Geometry in procesarResultado.
	 */
	private String geometryOracleColumn = "geometry";

	/**
	 * Empty until a query is built, then "POSTGIS" or "ORACLE". Any value other than "POSTGIS"
	 * sends the processing methods down the Oracle path, including this empty default.
	 */
	private String geometria = "";

	public SedeConfig() {
		super();
	}

	public String getGeometria() {
		return geometria;
	}

	public void setGeometria(String geometria) {
		this.geometria = geometria;
	}

	public String getNameColumn() {
		return nameColumn;
	}

	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	public String getOrganismoColumn() {
		return organismoColumn;
	}

	public void setOrganismoColumn(String organismoColumn) {
		this.organismoColumn = organismoColumn;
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
	 * Construye la consulta de sedes desde postgis.
	 */
	public String selectConsultaPostgisSQL(){
		// DISTINCT drops repeated rows. AsText returns the geometry as WKT under its own column
		// name, so procesarResultado can look it up by getGeometryPostgisColumn and parse it.
		return "SELECT DISTINCT "+ getNameColumn() + " , " + getUnidadOrganizativaColumn() + " , " +getNombreMunicipioColumn() + " , " +getViaColumn() + " , " + getNumberColumn() + " , " + getOrganismoColumn() + " , " +
				" AsText(" + getGeometryPostgisColumn() + ") as " + getGeometryPostgisColumn() +" FROM " + getFeatureType();
	}


	/**
	 * Construye la consulta de sedes desde oracle.
	 */
	public String selectConsultaOracleSQL(){
		// The text stops right after FROM because consultaOracleSQL appends a parenthesised
		// subquery as the source.
		return "SELECT " + getNameColumn() + " , " + getUnidadOrganizativaColumn() + " , " + getNombreMunicipioColumn() + " , " + getViaColumn() + " , " + getNumberColumn() + " , " + getOrganismoColumn() + " , " +getGeometryOracleColumn() + " FROM " ;
	}

	/**
	 * Construye la consulta con los parametros recibidos y la consulta POSTGIS.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		// Recorded here so the later processing calls pick the PostGIS column and the WKT decoder.
		this.setGeometria("POSTGIS");
		if (request.hasParam(RequestKeys.Name)) {
			// q is still empty at the first filter present, so that filter opens with WHERE and
			// any later one joins with AND.
			if (q.length() > 0) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			q.append(" UPPER("+getNameColumn() + ") LIKE ? ");
			// The value is wrapped in % on both sides so the name can match anywhere. The column
			// is upper-cased in SQL, but the value is bound exactly as received.
			qparams.addParameter("%"+ request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Locality)) {
			if (q.length() > 0) {
				q.append(" and ");
			} else {
				q.append(" where ");
			}
			q.append(getLocalityColumn() + " LIKE ? ");
			// No wildcard is added, so LIKE matches the code exactly unless the value brings its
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
			// The trailing % turns this into a prefix match on the same column; for example, a
			// value 28 is bound as "28%".
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}

		// Ordenamos por nombre y municipio
		q.append(" ORDER BY "+getNameColumn() + " ASC, " + getNombreMunicipioColumn() + " ASC");

		// Paging applies only when both Number and Limite are present. Number is the count of rows
		// to skip and Limite is the page size, so Number 20 with Limite 10 returns the 21st to
		// 30th rows. LIMIT is bound before OFFSET to match the order of the placeholders.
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
		// Recorded here so the processing calls take the Oracle geometry path.
		this.setGeometria("ORACLE");
		// The WHERE clause added below is applied before ROW_NUMBER, so the numbering counts only
		// the filtered rows, ordered by name and then municipality.
		q.append("(" +
				"SELECT " + getNameColumn() + " , " + getUnidadOrganizativaColumn() + " , " + getNombreMunicipioColumn() + " , " + getViaColumn() + " , " + getNumberColumn() + " , " + getOrganismoColumn() + " , " + getGeometryOracleColumn() +
				", ROW_NUMBER() OVER (ORDER BY " + getNameColumn() + " ASC, " + getNombreMunicipioColumn() + " ASC) AS rownumber " +
				"FROM " + getFeatureType());
		// Posicion a partir de la cual empiezan los filtros
		int inicioFiltro = q.length();
		if (request.hasParam(RequestKeys.Name)) {
			// Name is the first filter checked, so it can open the WHERE directly. The later
			// filters compare q's length with inicioFiltro to know whether a condition was already
			// added.
			q.append(" where ");
			q.append(" UPPER("+getNameColumn() + ") LIKE ? ");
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

		// Closes the subquery; the paging condition and the ordering below act on its numbered
		// rows.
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
			// The page holds rownumber inicio+1 through fin. Number 20 with Limite 10 gives
			// rownumber > 20 and <= 30, the same rows as the PostGIS LIMIT 10 OFFSET 20.
			int fin = inicio + limitInt;

			q.append(" rownumber > ? ");
			qparams.addParameter(inicio,Types.INTEGER);
			q.append(" AND ");
			q.append(" rownumber <= ? ");
			qparams.addParameter(fin,Types.INTEGER);
		}
		// This outer ordering puts the page back in name and municipality order, using rownumber.
		q.append(" ORDER BY rownumber ");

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
			// Each row becomes a map keyed by the configured column names, and generarRespuesta
			// reads it back with the same names.
			while (res.next())
			{
				result = new HashMap<String, Object>();
				try {
					result.put(getNameColumn(), res.getString(getNameColumn()));
					result.put(getUnidadOrganizativaColumn(), res.getString(getUnidadOrganizativaColumn()));
					result.put(getNombreMunicipioColumn(), res.getString(getNombreMunicipioColumn()));
					result.put(getViaColumn(), res.getString(getViaColumn()));
					result.put(getNumberColumn(), res.getString(getNumberColumn()));
					result.put(getOrganismoColumn(), res.getString(getOrganismoColumn()));
					// The decoding follows the backend recorded by the last query built. On
					// PostGIS the WKT text is parsed into a JTS Geometry.
					if(getGeometria().equals("POSTGIS"))
						result.put(getGeometryPostgisColumn(), wktReader.read(res.getString(getGeometryPostgisColumn())));
					else{
						// Oracle returns the geometry object as a STRUCT. The GeoTools
						// GeometryConverter turns it into a JTS Geometry, using the connection the
						// STRUCT carries.
						STRUCT struct = (STRUCT) res.getObject(getGeometryOracleColumn());
						GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());

						result.put(getGeometryOracleColumn(), gc.asGeometry(struct));
					}
					// The map is added only after every column has been read, so a row that hits
					// either inner catch is left out.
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
			// A WKT ParseException has no per-row catch, so it ends the loop and the rows gathered
			// so far are returned.
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Genera la respuesta para el proceso de busqueda de sedes.
	 */
	public Sede[] generarRespuesta(List<Map<String, Object>> results){
		// The array is sized to the number of maps, and slots are filled in order through
		// contador.
		Sede[] sedes = new Sede[results.size()];
		int contador = 0;
		System.out.println("Found " + results.size() + " result(s)");
		Iterator<Map<String, Object>> featuresIterator = results.iterator();
		Map<String, Object> result = null;

		while (featuresIterator.hasNext())
		{
			try {
				Sede sede = new Sede();
				result = featuresIterator.next();

				String nameAttr = (String) result.get(getNameColumn());
				String unidadOrganizativaAttr = (String) result.get(getUnidadOrganizativaColumn());
				String municipioAttr = (String) result.get(getNombreMunicipioColumn());
				String direccionAttr = (String) result.get(getViaColumn());
				String numeroAttr = (String) result.get(getNumberColumn());
				String organismoAttr = (String) result.get(getOrganismoColumn());

				sede.setNombre(nameAttr);
				sede.setOrganismo(organismoAttr);
				sede.setMunicipio(municipioAttr);
				sede.setDireccion(direccionAttr);
				sede.setNumero(numeroAttr);
				sede.setUnidadOrganizativa(unidadOrganizativaAttr);

				PGgeometry pgGeometry = null;
				// The stored JTS Geometry is turned back into text with toString and wrapped in a
				// PGgeometry for GeomToBBox.obtenerPoint. A null geometry throws here and is
				// caught below, so that Sede is not stored.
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

				// X and Y are set only when a point is obtained; otherwise the Sede keeps whatever
				// coordinates it was created with.
				if (point != null) {
					sede.setX(point.getX());
					sede.setY(point.getY());
				}
				sedes[contador] = sede;
				contador++;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sedes;
	}

	public String getUnidadOrganizativaColumn() {
		return unidadOrganizativaColumn;
	}

	public void setUnidadorganizativaColumn(String unidadOrganizativaColumn) {
		this.unidadOrganizativaColumn = unidadOrganizativaColumn;
	}

	public String getNombreMunicipioColumn() {
		return nombreMunicipioColumn;
	}

	public void setNombreMunicipioColumn(String nombreMunicipioColumn) {
		this.nombreMunicipioColumn = nombreMunicipioColumn;
	}

	public String getViaColumn() {
		return viaColumn;
	}

	public void setAVialiasColumn(String viaColumn) {
		this.viaColumn = viaColumn;
	}

	public String getNumberColumn() {
		return numberColumn;
	}

	public void setNumberColumn(String numberColumn) {
		this.numberColumn = numberColumn;
	}

	public String getLocalityColumn() {
		return localityColumn;
	}

	public void setLocalityColumn(String localityColumn) {
		this.localityColumn = localityColumn;
	}

}
