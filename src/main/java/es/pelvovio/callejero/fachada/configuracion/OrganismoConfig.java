/*
 * Builds SQL queries over a table of organism seats for either PostGIS or Oracle, reads the result
 * rows into maps, and turns those maps into Organismo objects with coordinates. Table and column
 * names are mutable fields joined straight into the SQL text, while filter values are added to
 * QueryParameters as bound parameters in the same order as their placeholders. Each query builder
 * also sets the geometria mode, which procesarResultado and generarRespuesta read later to decide
 * how geometry is decoded. So on one instance the order is: build the query, run it outside this
 * class, call procesarResultado on the ResultSet, then generarRespuesta on its list.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.fenvoza.sig.util.GeoPoint;
import com.fenvoza.sig.util.GeomToBBox;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.dto.Organismo;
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

public class OrganismoConfig implements IConfig {

	private String nameColumn = "nombre";
	private String datosComplementariosColumn = "datos_complementarios";
	private String nombreMunicipioColumn = "nombre_municipio";
	private String aliasColumn = "alias_via";
	private String numberColumn = "rotulo_portal";
	
	private String telefonoColumn = "tfo";

	private String localityColumn = "cod_ine_municipio";

	private String featureType = "sedes_organismos_ja";
	private String geometryPostgisColumn = "the_geom";
	private String geometryOracleColumn = "geometry";
	
	/**
	 * Mode flag shared by the query builders and the result methods. Until a query builder runs it
	 * is empty, which does not equal "POSTGIS", so both result methods take their Oracle branch.
	 */
	private String geometria = "";

	
	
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
        	
		// AsText returns the geometry as WKT under the original column name, which
		// procesarResultado parses with WKTReader. Only this PostGIS select uses DISTINCT, so
		// duplicate rows collapse here but not in the Oracle query.
		return "SELECT DISTINCT " + getNameColumn() + " , " + getDatosComplementariosColumn() + " , " + getNombreMunicipioColumn() + " , " +
			   getAliasColumn() + " , " + getNumberColumn() + " , " + getTelefonoColumn() + " , " +
			   " AsText(" + getGeometryPostgisColumn() + ") as " + getGeometryPostgisColumn() +
				" FROM " + getFeatureType();
	}

	public String selectConsultaOracleSQL() {
		// The geometry column is selected as the native Oracle object, and procesarResultado reads
		// it back as a STRUCT.
		return "SELECT " + getNameColumn() + " , " + getDatosComplementariosColumn() + " , " + getNombreMunicipioColumn() + " , " +
				getAliasColumn() + " , " + getNumberColumn() + " , " + getTelefonoColumn() + " , " +
				getGeometryOracleColumn() +
				" FROM " + getFeatureType();
	}
	
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();

		this.setGeometria("POSTGIS");
		
		// An empty builder marks the first filter, which starts with " where "; each later filter
		// starts with " and ". The name filter adds two placeholders, both bound to the same
		// %name% value, in the order they appear.
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ");
			q.append(" (UPPER(" + getNameColumn() + ") LIKE ? ");
			qparams.addParameter("%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
			q.append(" OR  UPPER(" + getDatosComplementariosColumn() + ") LIKE ? ");
			qparams.addParameter("%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
			q.append(")");
		}
		if (request.hasParam(RequestKeys.Locality)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ");
			// The locality value is bound without added wildcards, so unless the caller adds its
			// own, LIKE works as an exact match.
			q.append(getLocalityColumn() + " LIKE ? ");
			qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Province)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ");
			// Province filters the same locality column with a trailing %, so it acts as a prefix
			// match. For example, a province value "41" matches codes "41001" and "41091".
			q.append(getLocalityColumn() + " LIKE ? ");

			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}
		q.append(" ORDER BY " + getNameColumn() + " ASC, " +
				getNombreMunicipioColumn() + " ASC");
		// Paging applies only when both keys are present; Number is the row offset and Limite the
		// page size. Bound order must follow the placeholders: limit first, then offset.
		if (request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite)) {
			q.append(" LIMIT ? ");
			qparams.addParameter(request.getParam(RequestKeys.Limite), Types.INTEGER);
			
			q.append(" OFFSET ? ");
			qparams.addParameter(request.getParam(RequestKeys.Number), Types.INTEGER);
		}

		// The WHERE, ORDER BY and paging text is appended after the FROM of the base select.
		return selectConsultaPostgisSQL() + q.toString();
	}

	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();

		// Identical filters to the PostGIS query. The mode flag, the SELECT part and the paging
		// syntax differ.
		this.setGeometria("ORACLE");
		
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ");
			q.append(" (UPPER(" + getNameColumn() + ") LIKE ? ");
			qparams.addParameter("%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
			q.append(" OR  UPPER(" + getDatosComplementariosColumn() + ") LIKE ? ");
			qparams.addParameter("%" + request.getParam(RequestKeys.Name) + "%", Types.VARCHAR);
			q.append(")");
		}
		if (request.hasParam(RequestKeys.Locality)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ");
			q.append(getLocalityColumn() + " LIKE ? ");
			qparams.addParameter(request.getParam(RequestKeys.Locality), Types.VARCHAR);
		}
		if (request.hasParam(RequestKeys.Province)) {
			if (q.length() > 0)
				q.append(" and ");
			else
				q.append(" where ");
			q.append(getLocalityColumn() + " LIKE ? ");

			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}
		q.append(" ORDER BY " + getNameColumn() + " ASC, " +
				getNombreMunicipioColumn() + " ASC");
		// Oracle puts OFFSET before FETCH NEXT, so here the offset is bound before the limit, the
		// reverse of the PostGIS order.
		if (request.hasParam(RequestKeys.Number) && request.hasParam(RequestKeys.Limite)) {
			q.append(" OFFSET ? ROWS ");
			qparams.addParameter(request.getParam(RequestKeys.Number), Types.INTEGER);
			
			q.append(" FETCH NEXT ? ROWS ONLY ");
			qparams.addParameter(request.getParam(RequestKeys.Limite), Types.INTEGER);
		}

		return selectConsultaOracleSQL() + q.toString();
	}

	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		
		// One reader is reused for every row of the result set.
		WKTReader wktReader = new WKTReader();

		try {
			while (res.next()) {
				result = new HashMap<String, Object>();
				// A SQLException inside this block drops only the current row and the loop goes
				// on. A ParseException from bad WKT leaves the loop for the outer catch, so
				// reading stops and only the rows already collected are returned.
				try {
					result.put(getNameColumn(), res.getString(getNameColumn()));	
					result.put(getDatosComplementariosColumn(), res.getString(getDatosComplementariosColumn()));	
					result.put(getNombreMunicipioColumn(), res.getString(getNombreMunicipioColumn()));	
					result.put(getAliasColumn(), res.getString(getAliasColumn()));	
					result.put(getNumberColumn(), res.getString(getNumberColumn()));
					result.put(getTelefonoColumn(), res.getString(getTelefonoColumn()));
					
					// si es postgis la columna de geometria llega en wkt asi que usamos el parseo de jts y para oracle usamos el conversor a geometria de Geotools!
					if (this.getGeometria().equals("POSTGIS")){
						result.put(getGeometryPostgisColumn(), wktReader.read(res.getString(getGeometryPostgisColumn())));
					}else{
			        	// The Oracle geometry arrives as a STRUCT and is converted to a JTS
			        	// geometry with GeoTools, using the struct's own connection.
			        	STRUCT struct = (STRUCT) res.getObject(getGeometryOracleColumn());
			        	GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
			        	result.put(getGeometryOracleColumn(), gc.asGeometry(struct));
					}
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

	public Organismo[] generarRespuesta(List<Map<String, Object>> results) {
		// The array has one slot per map. If an entry throws, contador does not advance, so the
		// slots left unfilled at the end stay null.
		Organismo[] organismos = new Organismo[results.size()];

		int contador = 0;
		// Writes the result count to standard output.
		System.out.println("Found " + results.size() + " result(s)");
		Iterator<Map<String, Object>> featuresIterator = results.iterator();
		Map<String, Object> result = null;
		while (featuresIterator.hasNext()) {
			try {
				Organismo organismo = new Organismo();

				result = featuresIterator.next();
				String nameAttr = (String) result.get(getNameColumn());
				String datosAttr = (String) result.get(getDatosComplementariosColumn());
				String municipioAttr = (String) result.get(getNombreMunicipioColumn());
				String direccionAttr = (String) result.get(getAliasColumn());
				String numeroAttr = (String) result.get(getNumberColumn());
				String telefonoAttr = (String) result.get(getTelefonoColumn());

				organismo.setNombre(nameAttr);
				organismo.setDatosComplementarios(datosAttr);				
				organismo.setMunicipio(municipioAttr);
				organismo.setDireccion(direccionAttr);				
				organismo.setNumero(numeroAttr);
				organismo.setTelefono(telefonoAttr);

				PGgeometry pgGeometry = null;
				// obtenemos la geometría en formato WKT
				if (this.getGeometria().equals("POSTGIS")){
					// JTS Geometry.toString yields WKT, and that text builds the PGgeometry for
					// both modes, so the Oracle path also ends up as a PostGIS geometry here. A
					// missing geometry value throws NullPointerException, and that organism is
					// skipped.
					pgGeometry = new PGgeometry(result.get(getGeometryPostgisColumn()).toString());
				}else{
					pgGeometry = new PGgeometry(result.get(getGeometryOracleColumn()).toString());
				}
				// When no point is obtained, X and Y stay at whatever Organismo holds by default.
				GeoPoint point;
				if (pgGeometry != null) {
					// obtenemos el punto correspondiente
					point = GeomToBBox.obtenerPoint(pgGeometry);
				} else {
					point = null;
				}
				if (point != null) {
					organismo.setX(point.getX());
					organismo.setY(point.getY());
					
				}
				organismos[contador] = organismo;

				contador++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return organismos;

	}

	public String getDatosComplementariosColumn() {
		return datosComplementariosColumn;
	}

	public void setDatosComplementariosColumn(String datosComplementariosColumn) {
		this.datosComplementariosColumn = datosComplementariosColumn;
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

	public String getNumberColumn() {
		return numberColumn;
	}

	public void setNumberColumn(String numberColumn) {
		this.numberColumn = numberColumn;
	}

	public String getTelefonoColumn() {
		return telefonoColumn;
	}

	public void setTelefonoColumn(String telefonoColumn) {
		this.telefonoColumn = telefonoColumn;
	}
	



}
