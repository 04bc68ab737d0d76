/*
 * Lists organisational unit types as distinct id and name pairs from one table, optionally
 * filtered by id, and maps the rows first into column-keyed maps and then into
 * TypeOfOrganizationalUnitModel objects. The PostGIS and Oracle queries have the same text.
 * procesarResultado stores the id as a Long under nameColumn, and generarRespuesta casts it back,
 * so the two methods must agree on that type.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.TypeOfOrganizationalUnitModel;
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

public class TypeOfOrganizationalUnitModelConfig implements IConfig {

	private String nameColumn = "id_tipo";
	private String nameTipoColumn = "tipo";
	private String featureType = "tipo_uni_organizativa";

	public String getNameColumn() {
		return nameColumn;
	}
	
	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	public String getFeatureType() {
		return featureType;
	}

	public void setFeatureType(String featureTypeName) {
		this.featureType = featureTypeName;
	}
	
	public String selectConsultaPostgisSQL() {
		return "SELECT DISTINCT " + getNameColumn() + " , " + getNameTipoColumn() + " FROM " + getFeatureType();
	}
	
	public String selectConsultaOracleSQL() {
		return "SELECT DISTINCT " + getNameColumn() + " , " + getNameTipoColumn() + " FROM " + getFeatureType();
	}
	
	/**
	 * The only filter is the Name request parameter, which carries the numeric type id. It is cast
	 * to String, parsed with Integer.valueOf and bound as INTEGER, so a non-numeric value throws
	 * NumberFormatException before any SQL is returned. Example: Name "3" gives "SELECT DISTINCT
	 * id_tipo , tipo FROM tipo_uni_organizativa WHERE id_tipo = ?  ORDER BY tipo ASC" with
	 * parameter 3. Without it, all rows come back ordered by type name.
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		
		StringBuilder q = new StringBuilder();
		
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0)
				q.append(" AND ");
			else {
				Integer j = Integer.valueOf((String)request.getParam(RequestKeys.Name));
				q.append(" WHERE " + getNameColumn()+" = ? ");
				qparams.addParameter(j,Types.INTEGER);
			}
		}
		
		if (q.length() > 0) {
			q.append(" ORDER BY " + getNameTipoColumn() + " ASC");
			return selectConsultaPostgisSQL() + q.toString();
		}
		else
			return selectConsultaPostgisSQL() + " ORDER BY " + getNameTipoColumn() + " ASC";
	}
	
	/**
	 * Same logic as consultaPostgisSQL; both base queries produce identical text.
	 */
	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		StringBuilder q = new StringBuilder();
		
		if (request.hasParam(RequestKeys.Name)) {
			if (q.length() > 0)
				q.append(" AND ");
			else {
				Integer j = Integer.valueOf((String)request.getParam(RequestKeys.Name));
				q.append(" WHERE " + getNameColumn()+" = ? ");
				qparams.addParameter(j,Types.INTEGER);
			}
		}
		
		if (q.length() > 0) {
			q.append(" ORDER BY " + getNameTipoColumn() + " ASC");
			return selectConsultaOracleSQL() + q.toString();
		}
		else
			return selectConsultaOracleSQL() + " ORDER BY " + getNameTipoColumn() + " ASC";
	}

	/**
	 * The id is read with getLong so the map holds a Long. A per-row SQLException drops only that
	 * row, while one from next() is rethrown wrapped in a RuntimeException.
	 */
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {

		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;

		try {
			while (res.next()) {
				result = new HashMap<String, Object>();

				try {
					result.put(getNameColumn(), res.getLong(getNameColumn()));
					result.put(getNameTipoColumn(), res.getString(getNameTipoColumn()));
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
	 * The array is sized to the list and filled in list order. If an entry's cast fails, it is
	 * skipped without advancing contador, so the last slot stays null.
	 */
	public TypeOfOrganizationalUnitModel[] generarRespuesta(List<Map<String, Object>> results) {
		TypeOfOrganizationalUnitModel[] tiposOrg = new TypeOfOrganizationalUnitModel[results.size()];
		int contador = 0;
		
		// Prints the result count to standard output on every call.
		System.out.println("Found " + results.size() + " result(s)");
		
		Iterator<Map<String, Object>> featuresIterator = results.iterator();
		Map<String, Object> result = null;

		while (featuresIterator.hasNext()) {
			try {
				TypeOfOrganizationalUnitModel tipoOrg = new TypeOfOrganizationalUnitModel();
				result = featuresIterator.next();

				Long id_tipo = (Long) result.get(getNameColumn());
				tipoOrg.setIdTipo(id_tipo);
				
				String tipo = (String) result.get(getNameTipoColumn());
				tipoOrg.setTipo(tipo);
           
				tiposOrg[contador] = tipoOrg;
				contador++;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return tiposOrg;
	}

	public String getNameTipoColumn() {
		return nameTipoColumn;
	}

	public void setNameTipoColumn(String nameTipoColumn) {
		this.nameTipoColumn = nameTipoColumn;
	}


}
