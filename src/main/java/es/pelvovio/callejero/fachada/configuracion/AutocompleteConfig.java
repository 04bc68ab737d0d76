/*
 * Builds parameterised SQL for street-name autocomplete in an Oracle form and a PostGIS form, then
 * turns the rows it returns into maps. Each query method appends clauses to the tail of a SELECT
 * prefix. Each `?` placeholder it writes is matched by a `qparams.addParameter` call made at the
 * same point, so the bind values stay in placeholder order. The `hasComma` flag is shared state:
 * it widens the selected columns and makes name matches exact. `procesarResultado` reads the extra
 * columns under the same flag, so the flag must not change between building a query and reading
 * its rows.
 */
package es.pelvovio.callejero.fachada.configuracion;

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

public class AutocompleteConfig implements IConfig {

	// nombre público de los campos que devuelven los servicios de autocompletar
	private String tipoVia = "tipo_via";
	/**
	 * Unlike the other names, the normalised name is only used in WHERE filters; it is never
	 * selected or put in result maps.
	 */
	private String nombreViaNormalizado = "nombre_via_norm";
	private String nombreViaSinNormalizar = "nombre_via";
	private String municipio = "nombre_municipio";
	private String provincia = "nombre_provincia";
	private String codIne = "cod_ine_municipio";
	/**
	 * When true, the code code number, municipality and province are selected and returned, and
	 * street names are compared with `=` instead of `LIKE`.
	 */
	public boolean hasComma = false;

	private String featureType1 = "cjro_tramo_via";
	private String featureType2 = "da_entidad_poblacion";

	// tabla o vista de bbdd donde buscar el nombre de la vía
	private String featureView = "cjro_via_municipio";

	public String getNombreViaNormalizado() {
		return nombreViaNormalizado;
	}

	public void setNombreViaNormalizado(String nombreViaNormalizado) {
		this.nombreViaNormalizado = nombreViaNormalizado;
	}

	public String getNombreViaSinNormalizar() {
		return nombreViaSinNormalizar;
	}

	public void setNombreViaSinNormalizar(String nombreViaSinNormalizar) {
		this.nombreViaSinNormalizar = nombreViaSinNormalizar;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getFeatureView() {
		return featureView;
	}

	public void setFeatureView(String featureView) {
		this.featureView = featureView;
	}

	public String getCodIne() {
		return codIne;
	}

	public void setCodIne(String codIne) {
		this.codIne = codIne;
	}

	public String getTipoVia() {
		return tipoVia;
	}

	public void setTipoVia(String tipoVia) {
		this.tipoVia = tipoVia;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getFeatureType1() {
		return featureType1;
	}

	public void setFeatureType1(String featureType1) {
		this.featureType1 = featureType1;
	}

	public String getFeatureType2() {
		return featureType2;
	}

	public void setFeatureType2(String featureType2) {
		this.featureType2 = featureType2;
	}

	public boolean isHasComma() {
		return hasComma;
	}

	public void setHasComma(boolean hasComma) {
		this.hasComma = hasComma;
	}

	/**
	 * The clauses built by the consulta methods begin with ", " when `hasComma` is set, so they
	 * extend this column list before the FROM.
	 */
	public String selectConsultaPostgisSQL() {

		// DISTINCT covers every selected column, so with hasComma the same street in two
		// municipalities comes back as two rows.
		return "SELECT DISTINCT " + getTipoVia() + ", " + getNombreViaSinNormalizar();

	}

	public String selectConsultaOracleSQL() {

		// Both dialects share one column prefix; they differ only in how the row limit is written.
		return selectConsultaPostgisSQL();

	}

	@Override
	public String consultaOracleSQL(Request request, QueryParameters qparams) {
		// Bind values are added in this fixed order: TypeStreet, Name_via, Name, Locality,
		// Provincia, Limite. Each one is added only if it is present in the request.
		boolean hasLocality = request.hasParam(RequestKeys.Locality);
		boolean hasNombreNorm = request.hasParam(RequestKeys.Name_via);
		boolean hasNombreSinNorm = request.hasParam(RequestKeys.Name);
		boolean hasTipoVia = request.hasParam(RequestKeys.TypeStreet);
		boolean hasProvincia = request.hasParam(RequestKeys.Provincia);
		boolean hasLimit = request.hasParam(RequestKeys.Limite);
		String compareSymbol = "LIKE";
		String localitySymbol = "LIKE";

		StringBuilder q = new StringBuilder();

		if (hasComma) {
			q.append(", " + getCodIne() + ", " + getMunicipio() + ", " + getProvincia());
			// Change symbol
			compareSymbol = "=";
		}

		// WHERE is always followed by a condition, because the name block below falls back to
		// TRUE.
		q.append(" FROM " + this.getFeatureView() + " WHERE ");

		// tipo de via
		if (hasTipoVia) {
			// The trailing AND is completed by whichever condition the name block appends.
			q.append(getTipoVia() + " = ? AND ");

			qparams.addParameter(request.getParam(RequestKeys.TypeStreet), Types.VARCHAR);

		}

		// nombre via normalizado y sin normalizar
		if (hasNombreNorm && hasNombreSinNorm) {
			// With both names present, a row matches if either the normalised or the raw name
			// matches. This adds two bind values, normalised first.
			q.append("(" + getNombreViaNormalizado() + " " + compareSymbol + " (?) OR " + getNombreViaSinNormalizar()
					+ " " + compareSymbol + " (?))");
			qparams.addParameter(request.getParam(RequestKeys.Name_via), Types.VARCHAR);
			qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
		} else if (hasNombreNorm) {
			q.append(getNombreViaNormalizado() + " " + compareSymbol + " (?)");
			qparams.addParameter(request.getParam(RequestKeys.Name_via), Types.VARCHAR);
		} else if (hasNombreSinNorm) {
			q.append(getNombreViaSinNormalizar() + " " + compareSymbol + " (?)");
			qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
		} else {
			// A placeholder condition so that a leading type filter and the later " AND ..."
			// clauses still form a valid WHERE.
			q.append("TRUE");
		}

		if (hasLocality) {
			if (hasProvincia) {
				// The municipality is matched exactly only when a province is also given; on its
				// own it is matched with LIKE.
				localitySymbol = "=";
			}
			String locality = (String) request.getParam(RequestKeys.Locality);
			q.append(" AND " + getMunicipio() + " " + localitySymbol + " (?)");
			qparams.addParameter(locality, Types.VARCHAR);
		}

		if (hasProvincia) {
			String provinciaValue = (String) request.getParam(RequestKeys.Provincia);
			// The province is always matched with LIKE, whatever `hasComma` is set to.
			q.append(" AND " + getProvincia() + " LIKE (?)");
			qparams.addParameter(provinciaValue, Types.VARCHAR);
		}

		q.append(" ORDER BY " + getNombreViaSinNormalizar());
		// The ORDER BY is inside this inner query, so the row cap taken next keeps the first names
		// in sorted order.
		String query = selectConsultaOracleSQL() + q.toString();
		if (hasLimit) {
			// el límite se aplica sobre la consulta ya ordenada
			query = "SELECT * FROM (" + query + ") WHERE rownum <= ? ";
			// Added last because its `?` is the last one in the query. For example, Name plus
			// Limite 10 gives "SELECT * FROM (SELECT DISTINCT tipo_via, nombre_via FROM
			// cjro_via_municipio WHERE nombre_via LIKE (?) ORDER BY nombre_via) WHERE rownum <= ?"
			// with bind values [name, 10].
			qparams.addParameter(request.getParam(RequestKeys.Limite), Types.INTEGER);
		}

		return query;
	}

	/**
	 * Método que construye la consulta postgis de autompletar.
	 * 
	 * @param request
	 * @param qparams
	 * @return selectConsultaPostgisSQL() seguido del resto de la consulta
	 */
	@Override
	public String consultaPostgisSQL(Request request, QueryParameters qparams) {
		// Builds the same filters, in the same bind order, as the Oracle version. The only
		// difference is the final LIMIT clause.
		boolean hasLocality = request.hasParam(RequestKeys.Locality);
		boolean hasNombreNorm = request.hasParam(RequestKeys.Name_via);
		boolean hasNombreSinNorm = request.hasParam(RequestKeys.Name);
		boolean hasTipoVia = request.hasParam(RequestKeys.TypeStreet);
		boolean hasProvincia = request.hasParam(RequestKeys.Provincia);
		boolean hasLimit = request.hasParam(RequestKeys.Limite);
		String compareSymbol = "LIKE";
		String localitySymbol = "LIKE";

		StringBuilder q = new StringBuilder();

		// As in the Oracle version, this changes both the selected columns and the street-name
		// operator.
		if (hasComma) {
			q.append(", " + getCodIne() + ", " + getMunicipio() + ", " + getProvincia());
			// Change symbol
			compareSymbol = "=";
		}

		q.append(" FROM " + this.getFeatureView() + " WHERE ");

		// tipo de via
		if (hasTipoVia) {
			q.append(getTipoVia() + " = ? AND ");

			qparams.addParameter(request.getParam(RequestKeys.TypeStreet), Types.VARCHAR);

		}

		// nombre via normalizado y sin normalizar
		if (hasNombreNorm && hasNombreSinNorm) {
			q.append("(" + getNombreViaNormalizado() + " " + compareSymbol + " (?) OR " + getNombreViaSinNormalizar()
					+ " " + compareSymbol + " (?))");
			qparams.addParameter(request.getParam(RequestKeys.Name_via), Types.VARCHAR);
			qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
		} else if (hasNombreNorm) {
			q.append(getNombreViaNormalizado() + " " + compareSymbol + " (?)");
			qparams.addParameter(request.getParam(RequestKeys.Name_via), Types.VARCHAR);
		} else if (hasNombreSinNorm) {
			q.append(getNombreViaSinNormalizar() + " " + compareSymbol + " (?)");
			qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);
		} else {
			// Keeps WHERE well formed when no street name was requested.
			q.append("TRUE");
		}

		if (hasLocality) {
			if (hasProvincia) {
				// An exact municipality match applies only when a province is also given.
				localitySymbol = "=";
			}
			String locality = (String) request.getParam(RequestKeys.Locality);
			q.append(" AND " + getMunicipio() + " " + localitySymbol + " (?)");
			qparams.addParameter(locality, Types.VARCHAR);
		}

		if (hasProvincia) {
			String provinciaValue = (String) request.getParam(RequestKeys.Provincia);
			q.append(" AND " + getProvincia() + " LIKE (?)");
			qparams.addParameter(provinciaValue, Types.VARCHAR);
		}

		q.append(" ORDER BY " + getNombreViaSinNormalizar());

		if (hasLimit) {
			// LIMIT comes after ORDER BY, so the rows that are kept are the first names
			// alphabetically. Its bind value is added last to match the final `?`.
			q.append(" LIMIT ?");
			qparams.addParameter(request.getParam(RequestKeys.Limite), Types.INTEGER);
		}

		// The prefix is joined on only at the end, so `q` must start with either the extra columns
		// or " FROM".
		return selectConsultaPostgisSQL() + q.toString();
	}

	// convierte cada fila del resultado en un mapa campo -> valor
	@Override
	public List<Map<String, Object>> procesarResultado(ResultSet res) {
		// The returned list is never null; it is empty when there are no rows or the first
		// `next()` fails.
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		Map<String, Object> result = null;
		WKTReader reader = new WKTReader();

		try {
			while (res.next()) {
				// A new map is made for each row, so every entry in the list is independent.
				result = new HashMap<String, Object>();
				try {
					// Column names double as map keys, so renaming a field through its setter
					// changes both the SQL and the keys that callers see.
					result.put(getTipoVia(), res.getString(getTipoVia()));
					result.put(getNombreViaSinNormalizar(), res.getString(getNombreViaSinNormalizar()));
					// Reads the extra columns only when hasComma, which matches the columns that
					// the query selected.
					if (hasComma) {
						result.put(getCodIne(), res.getString(getCodIne()));
						result.put(getMunicipio(), res.getString(getMunicipio()));
						result.put(getProvincia(), res.getString(getProvincia()));
					}
					// A row is added only after all its columns have been read, so a failed read
					// never leaves a partial map in the list.
					results.add(result);
				} catch (SQLException sqle1) {

					// A row whose columns cannot be read is skipped after logging, and reading
					// continues with the next row.
					sqle1.printStackTrace();
				}

			}

		} catch (SQLException sqle) {

			// A failure while advancing the cursor ends the loop; the rows collected so far are
			// still returned.
			sqle.printStackTrace();
		}

		return results;
	}

}
