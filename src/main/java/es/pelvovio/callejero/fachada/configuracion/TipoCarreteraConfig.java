/*
 * Produces the distinct road types found in ctra_tramo_carretera as TipoCarretera objects,
 * optionally narrowed to those containing the request's Name parameter. consulta*SQL builds the
 * SQL and registers the bind value in qparams, and the caller runs it. procesarResultado copies
 * the tipo column of each row into a one-key map, and generarRespuesta fills an array sized to
 * that list. Both database variants emit the same text, ordered by the name column ascending.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.TipoCarretera;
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

public class TipoCarreteraConfig implements IConfig{

    private String nameColumn = "tipo";

    private String featureType="ctra_tramo_carretera";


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
        // Only the name column is selected, and it is also the key procesarResultado reads and
        // generarRespuesta looks up, so nameColumn must name a real column of the table.
        return "SELECT DISTINCT " + getNameColumn()+ " FROM " + getFeatureType();
    }

    public String selectConsultaOracleSQL() {
        return "SELECT DISTINCT " + getNameColumn() + " FROM " + getFeatureType();
    }

    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();

        // q is still empty here, so a present Name always opens the WHERE clause.
        if (request.hasParam(RequestKeys.Name)) {
            if (q.length() > 0) {
                q.append(" AND ");
            } else {
                q.append(" WHERE ");
            }

            q.append(getNameColumn() + " LIKE ? ");
            // The value is wrapped in % on both sides for a substring match; e.g. Name 'auto'
            // binds '%auto%' and yields SELECT DISTINCT tipo FROM ctra_tramo_carretera WHERE tipo
            // LIKE ?  ORDER BY tipo ASC.
            qparams.addParameter("%"+ request.getParam(RequestKeys.Name) +"%", Types.VARCHAR);
        }

        if (q.length() > 0) {
            q.append(" ORDER BY " + getNameColumn() + " ASC");
            return selectConsultaPostgisSQL() + q.toString();
        } else {
            // Without a Name no parameter is added and every distinct type is returned: SELECT
            // DISTINCT tipo FROM ctra_tramo_carretera ORDER BY tipo ASC.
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
                // Gives the same SQL and bind value as the PostGIS variant, with the WHERE and
                // placeholder written in one append.
                q.append(" WHERE " + getNameColumn() + " LIKE ? ");
                qparams.addParameter("%"+ request.getParam(RequestKeys.Name) +"%" , Types.VARCHAR);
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
                    // A column read failure skips only that row; a failure from next() is rethrown
                    // as a RuntimeException, so the caller gets no partial list.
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

    public TipoCarretera[] generarRespuesta(List<Map<String, Object>> results) {
        TipoCarretera tipoCarretera= null;
        // There is one slot per map and contador advances only on success, so a map whose value
        // fails the String cast is logged and leaves a null slot at the end.
        TipoCarretera[] tiposCarreteras = new TipoCarretera[results.size()];
        int contador = 0;
        System.out.println("Found " + results.size() + " result(s)");

        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        // Itera los elementos uno por uno
        while (featuresIterator.hasNext()) {
            try {
                tipoCarretera = new TipoCarretera();
                result = featuresIterator.next();
                String nameAttr = (String)result.get(getNameColumn());
                tipoCarretera.setNombre(nameAttr);
                tiposCarreteras[contador] = tipoCarretera;
                contador++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tiposCarreteras;
    }
}
