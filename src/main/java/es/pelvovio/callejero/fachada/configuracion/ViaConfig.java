/*
 * Builds the SQL that reads street-segment rows from one configured table, for either PostGIS or
 * Oracle, and turns the rows into maps and then into Via objects. Every column and table name is a
 * settable field with a default, so the SELECT text, the WHERE filters and the map keys all follow
 * the same settings. consultaPostgisSQL or consultaOracleSQL must run before procesarResultado,
 * because they record in geometria which geometry format the rows will carry. Each filter binds
 * its value through QueryParameters in the same order as the ? mark it adds.
 */
package es.pelvovio.callejero.fachada.configuracion;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import es.pelvovio.callejero.dto.Via;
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

public class ViaConfig implements IConfig{
	
	/**
	 * Only generarRespuesta reads the name under this key, but procesarResultado stores the name
	 * only under streetNameColumn; the lookup finds it because both default to "nombre_norm", so
	 * changing one without the other makes every Via name null.
	 */
	private String nameColumn = "nombre_norm";
	private String localityColumn = "cod_ine_municipio";
	private String fromLeftColumn = "n_imp_baj";	
	private String toLeftColumn = "n_imp_alt";
	private String fromRightColumn = "n_par_baj";	
	private String toRightColumn = "n_par_alt";
	private String streetNameColumn = "nombre_norm";
	private String streetNameSNormColumn = "nombre";
	private String streetNamePortalSNormColumn = "nombre_via";
	private String xViaColumn = "x_via";
	private String streetTypeColumn = "tipo_via";	
	
	private String featureType = "cjro_tramo_via";
	private String geometryPostgisColumn = "the_geom";
	private String geometryOracleColumn = "geometry";	
	/**
	 * Empty until a consulta method runs; procesarResultado treats any value other than "POSTGIS",
	 * this empty default included, as Oracle.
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

	/**
	 * Sets the same field as setLocalityColumn.
	 */
	public void setCodMunicipioColumn(String codMunicipioColumn) {
		this.localityColumn = codMunicipioColumn;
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
	 * The geometry goes through AsText and keeps its own column name as alias, so the row holds
	 * WKT text under the same key that procesarResultado reads and parses.
	 */
	public String selectConsultaPostgisSQL() {
		return "SELECT DISTINCT " + getNameColumn()+"," + getToLeftColumn() + "," + getFromRightColumn() +"," + getFromLeftColumn() + "," + getToRightColumn() + "," + getLocalityColumn() + ","
		+ getStreetNameColumn() + "," + getStreetTypeColumn() + "," + getStreetNameSNormColumn() + "," + getXViaColumn() + "," + "AsText(" + getGeometryPostgisColumn() + ") as " + getGeometryPostgisColumn()+ " from " + getFeatureType();
	}	
	
	/**
	 * Same column list as the PostGIS form, but the geometry column is selected as is, so Oracle
	 * returns a spatial STRUCT that procesarResultado converts.
	 */
	public String selectConsultaOracleSQL() {
		return "SELECT DISTINCT " + getNameColumn()+"," + getToLeftColumn() + "," + getFromRightColumn() +"," + getFromLeftColumn() + "," + getToRightColumn() + "," + getLocalityColumn() + ","
		+ getStreetNameColumn() + "," + getStreetTypeColumn() + "," + getStreetNameSNormColumn() + "," + getXViaColumn() + "," + getGeometryOracleColumn() + " from " + getFeatureType();
	}

	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		// Recorded on the instance so procesarResultado, which receives only the ResultSet, knows
		// to parse WKT.
		setGeometria("POSTGIS");
		if (request.hasParam(RequestKeys.Locality)) {
			// q is still empty here, so this block always opens with where; the check keeps every
			// filter block in the same shape.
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
			// Province is a prefix of the locality code, e.g. "41" is bound as "41%".
			q.append(getLocalityColumn() + " like ?");
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}		
		// ORDER BY is added only when some filter was added; with neither Locality nor Province
		// the query has no WHERE and no ordering. With Locality 41091 and Province 41 the tail is
		// " where cod_ine_municipio = ? and cod_ine_municipio like ? ORDER BY nombre_norm ASC",
		// bound to "41091" and then "41%".
		if (q.length() > 0)
			q.append(" ORDER BY " + getNameColumn() + " ASC");
		return selectConsultaPostgisSQL() + q.toString();
	}
	
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		// Marks the rows as Oracle STRUCTs for procesarResultado; the WHERE building below is the
		// same as in the PostGIS method.
		setGeometria("ORACLE");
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
			// Province is a prefix of the locality code, e.g. "41" is bound as "41%".
			q.append(getLocalityColumn() + " like ?");
			qparams.addParameter(request.getParam(RequestKeys.Province) + "%", Types.VARCHAR);
		}		
		if (q.length() > 0)
			q.append(" ORDER BY " + getNameColumn() + " ASC");
		return selectConsultaOracleSQL() + q.toString();
	}	
	
	/**
	 * Builds one map per row, keyed by the configured column names. A row that raises SQLException
	 * or ParseException is logged and left out. An error from next() is thrown on.
	 */
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		// One reader serves all rows; it is used only on the PostGIS branch.
		WKTReader wktReader = new WKTReader();
		try {
			while (res.next()) {
				result = new HashMap<String, Object>();
				try {
					// Columns are read by name, so the configured names must match the SELECT list
					// built by the consulta method.
					result.put(getFromLeftColumn(), res.getString(getFromLeftColumn()));
					result.put(getToLeftColumn(), res.getString(getToLeftColumn()));
					result.put(getFromRightColumn(), res.getString(getFromRightColumn()));
					result.put(getToRightColumn(), res.getString(getToRightColumn()));
					result.put(getStreetNameColumn(), res.getString(getStreetNameColumn()));
					result.put(getStreetNameSNormColumn(), res.getString(getStreetNameSNormColumn())); 
					result.put(getXViaColumn(), res.getString(getXViaColumn()));
					result.put(getStreetTypeColumn(), res.getString(getStreetTypeColumn()));
					result.put(getLocalityColumn(), res.getString(getLocalityColumn()));
					// The branch follows the last consulta call made on this instance, not
					// anything in the ResultSet itself.
					if(getGeometria().equals("POSTGIS")) {
						result.put(getGeometryPostgisColumn(), wktReader.read(res.getString(getGeometryPostgisColumn())));
					}else{
						// The STRUCT's own connection is handed to the GeoTools converter, which
						// turns the Oracle spatial value into a JTS Geometry; a new converter is
						// made for each row.
						STRUCT struct =(STRUCT) res.getObject(getGeometryOracleColumn());
				        GeometryConverter gc = new GeometryConverter(struct.getOracleConnection(), new GeometryFactory());
				        result.put(getGeometryOracleColumn(), gc.asGeometry(struct));
					}
					// Added only after every column and the geometry were read, so a row that
					// throws partway is left out whole.
					results.add(result);
				} catch (SQLException sqle1) {
					sqle1.printStackTrace();
				} catch (ParseException pe) {
					pe.printStackTrace();
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw new RuntimeException(sqle);
		}
		return results;
	}	
	
	/**
	 * Copies each map from procesarResultado into a Via, keeping list order.
	 */
	public Via[] generarRespuesta(List<Map<String, Object>> results) {
		// Sized to the list, so each successfully built Via takes the next slot.
		Via[] vias = new Via[results.size()];
		int contador = 0;

		System.out.println("Found " + results.size() + " result(s)");

		Iterator<Map<String, Object>> featuresIterator = results.iterator();
		Map<String, Object> result = null;
		Via via = null;
		while (featuresIterator.hasNext()) {
			try {
				via = new Via();
				
				result = featuresIterator.next();
				
		        // Only the name reaches the Via; the numbering, locality, type and geometry
		        // entries of the map are not used here.
		        String nameAttr = (String) result.get(getNameColumn());
				
		        via.setNombre(nameAttr);

				vias[contador] = via;
				contador++;

			} catch (Exception e) {
				// The exception is printed and the loop moves on without advancing contador, so
				// later entries shift down one slot and the last slot stays null.
				e.printStackTrace();
			}
		}
		return vias;
	}	

	/**
	 * @return the fromLeftColumn
	 */
	public String getFromLeftColumn() {
		return fromLeftColumn;
	}

	/**
	 * @param fromLeftColumn the fromLeftColumn to set
	 */
	public void setFromLeftColumn(String fromLeftColumn) {
		this.fromLeftColumn = fromLeftColumn;
	}

	/**
	 * @return the toLeftColumn
	 */
	public String getToLeftColumn() {
		return toLeftColumn;
	}

	/**
	 * @param toLeftColumn the toLeftColumn to set
	 */
	public void setToLeftColumn(String toLeftColumn) {
		this.toLeftColumn = toLeftColumn;
	}

	/**
	 * @return the fromRightColumn
	 */
	public String getFromRightColumn() {
		return fromRightColumn;
	}

	/**
	 * @param fromRightColumn the fromRightColumn to set
	 */
	public void setFromRightColumn(String fromRightColumn) {
		this.fromRightColumn = fromRightColumn;
	}

	/**
	 * @return the toRightColumn
	 */
	public String getToRightColumn() {
		return toRightColumn;
	}

	/**
	 * @param toRightColumn the toRightColumn to set
	 */
	public void setToRightColumn(String toRightColumn) {
		this.toRightColumn = toRightColumn;
	}

	/**
	 * @return the streetNameColumn
	 */
	public String getStreetNameColumn() {
		return streetNameColumn;
	}

	/**
	 * @param streetNameColumn the streetNameColumn to set
	 */
	public void setStreetNameColumn(String streetNameColumn) {
		this.streetNameColumn = streetNameColumn;
	}

	/**
	 * @return the streetNameSNormColumn
	 */
	public String getStreetNameSNormColumn() {
		return streetNameSNormColumn;
	}

	/**
	 * @param streetNameSNormColumn the streetNameSNormColumn to set
	 */
	public void setStreetNameSNormColumn(String streetNameSNormColumn) {
		this.streetNameSNormColumn = streetNameSNormColumn;
	}

	/**
	 * @return the streetNamePortalSNormColumn
	 */
	public String getStreetNamePortalSNormColumn() {
		return streetNamePortalSNormColumn;
	}

	/**
	 * @param streetNamePortalSNormColumn the streetNamePortalSNormColumn to set
	 */
	public void setStreetNamePortalSNormColumn(String streetNamePortalSNormColumn) {
		this.streetNamePortalSNormColumn = streetNamePortalSNormColumn;
	}

	/**
	 * @param localityColumn the localityColumn to set
	 */
	public void setLocalityColumn(String localityColumn) {
		this.localityColumn = localityColumn;
	}

	/**
	 * @return the streetTypeColumn
	 */
	public String getStreetTypeColumn() {
		return streetTypeColumn;
	}

	/**
	 * @param streetTypeColumn the streetTypeColumn to set
	 */
	public void setStreetTypeColumn(String streetTypeColumn) {
		this.streetTypeColumn = streetTypeColumn;
	}
	
	/**
	 * @param xViaColumn the xViaColumn to set
	 */
	public void setXViaColumn(String xViaColumn) {
		this.xViaColumn = xViaColumn;
	}
	
	public String getXViaColumn() {
		return xViaColumn;
	}	

}
