/*
 * Returns the distinct street-type names from cjro_tipo_via as TipoVia objects, sorted by name and
 * optionally narrowed to those containing the request's Name parameter. consulta*SQL builds the
 * SQL for PostGIS or Oracle, identical in both, and appends the one bind value to qparams. After
 * the caller runs it, procesarResultado turns each row into a map keyed by the name column, and
 * generarRespuesta turns those maps into the result array. The geometry column fields have
 * accessors but are not used by any query here.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.TipoVia;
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

public class TipoViaConfig implements IConfig {

    /**
     * This value serves as the selected column, filter column, sort key and map key, so changing
     * it through the setter moves all four together.
     */
    private String nameColumn = "tipo_via";

    private String featureType="cjro_tipo_via";

    private String geometryPostgisColumn= "the_geom";
    private String geometryOracleColumn= "geometry";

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
        return "SELECT DISTINCT " + getNameColumn()+ " FROM " + getFeatureType();
    }

    public String selectConsultaOracleSQL() {
        return "SELECT DISTINCT " + getNameColumn() + " FROM " + getFeatureType();
    }

    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();

        // q is empty at this point, so a present Name always takes the WHERE branch.
        if (request.hasParam(RequestKeys.Name)) {
            if (q.length() > 0) {
                q.append(" AND ");
            } else {
                q.append(" WHERE " + getNameColumn() + " LIKE ? ");
                // The % on both sides makes it a substring match; e.g. Name 'calle' binds
                // '%calle%' and gives SELECT DISTINCT tipo_via FROM cjro_tipo_via WHERE tipo_via
                // LIKE ?  ORDER BY tipo_via ASC.
                qparams.addParameter("%"+ request.getParam(RequestKeys.Name) +"%", Types.VARCHAR);
            }
        }

        if (q.length() > 0) {
            q.append(" ORDER BY " + getNameColumn() + " ASC");
            return selectConsultaPostgisSQL() + q.toString();
        } else {
            // With no Name, nothing is bound and every distinct type comes back: SELECT DISTINCT
            // tipo_via FROM cjro_tipo_via ORDER BY tipo_via ASC.
            return selectConsultaPostgisSQL() + " ORDER BY " + getNameColumn() + " ASC";
        }
    }

    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();

        if (request.hasParam(RequestKeys.Name)) {
            if (q.length() > 0) {
                q.append(" AND ");
            } else {
                // Same SQL and parameter as the PostGIS variant, so one QueryParameters layout
                // serves both back ends.
                q.append(" WHERE " + getNameColumn() + " LIKE ? ");
                qparams.addParameter("%"+ request.getParam(RequestKeys.Name) +"%", Types.VARCHAR);
            }
        }

        if (q.length() > 0) {
            q.append(" ORDER BY " + getNameColumn() + " ASC");
            return selectConsultaOracleSQL() + q.toString();
        } else {
            return selectConsultaOracleSQL() + " ORDER BY " + getNameColumn() + " ASC";
        }
    }

    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

        Map<String, Object> result = null;
        try {
            while (res.next()) {
                result = new HashMap<String, Object>();
                try {
                    // A failed read of one row is logged and that row is dropped; a failure from
                    // next() becomes a RuntimeException, so no partial list is returned.
                    result.put(getNameColumn(), res.getString(getNameColumn()));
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

    public TipoVia[] generarRespuesta(List<Map<String, Object>> results) {
        TipoVia tipoVia= null;
        // The array is sized to the map count; e.g. with 3 maps where the second holds a
        // non-String, slots 0 and 1 are filled and slot 2 stays null.
        TipoVia[] tiposVias = new TipoVia[results.size()];
        int contador = 0;
        System.out.println("Found " + results.size() + " result(s)");

        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        // Itera los elementos uno por uno
        while (featuresIterator.hasNext()) {
            try {
                tipoVia = new TipoVia();
                result = featuresIterator.next();
                // The cast throws for a non-String value; the catch logs it and moves on without
                // advancing contador.
                String nameAttr = (String)result.get(getNameColumn());
                tipoVia.setNombre(nameAttr);
                tiposVias[contador] = tipoVia;
                contador++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tiposVias;
    }
}
