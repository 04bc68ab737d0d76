/*
 * Looks up the normalized form of an abbreviation. The request's Name value is matched against the
 * abreviatura column of norm_abreviaturas, and the distinct abreviatura_norm values are selected.
 * consulta*SQL returns the SQL text and pushes its single bind value onto qparams.
 * procesarResultado turns the rows into one-key maps, and generarRespuesta reduces those to one
 * string. The PostGIS and Oracle variants produce identical SQL, and the column and table names
 * are read through getters each time, so setter changes affect every later query.
 */
package es.pelvovio.callejero.fachada.configuracion;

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

public class TipoAbreConfig implements IConfig{

    private String nameColumn = "abreviatura";
    /**
     * This column is read back and used as the map key, while nameColumn is only used in the WHERE
     * filter.
     */
    private String nameNormColumn = "abreviatura_norm";

    private String featureType="norm_abreviaturas";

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
        return "SELECT DISTINCT " + getNameNormColumn() + " FROM " + getFeatureType();
    }

    public String selectConsultaOracleSQL() {
        return "SELECT DISTINCT " + getNameNormColumn() + " FROM " + getFeatureType();
    }

    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();

        // The Name value is bound without wildcards, so LIKE only widens the match if the value
        // itself holds % or _; e.g. 'Avda' gives SELECT DISTINCT abreviatura_norm FROM
        // norm_abreviaturas WHERE abreviatura LIKE ? with 'Avda' bound.
        q.append(" WHERE " + getNameColumn() + " LIKE ? ");
        // The placeholder and its parameter are added in the same call, keeping their positions in
        // qparams aligned.
        qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);

        return selectConsultaPostgisSQL() + q.toString();
    }

    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();

        q.append(" WHERE " + getNameColumn() + " LIKE ? ");
        qparams.addParameter(request.getParam(RequestKeys.Name), Types.VARCHAR);

        return selectConsultaOracleSQL() + q.toString();
    }

    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

        Map<String, Object> result = null;
        try {
            while (res.next()) {
                result = new HashMap<String, Object>();
                try {
                    // A failure reading one row is logged and only that row is skipped; a failure
                    // from next() ends the loop and the rows collected so far are returned.
                    result.put(getNameNormColumn(), res.getString(getNameNormColumn()));
                    results.add(result);
                } catch (SQLException sqle1) {
                    sqle1.printStackTrace();
                }
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return results;
    }

    public String generarRespuesta(List<Map<String, Object>> results) {
        String nameAttr = "";

        System.out.println("Found " + results.size() + " result(s)");

        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        // Only the first element is used; an empty string if there is none
        if (featuresIterator.hasNext()) {
            try {
                result = featuresIterator.next();
                // A non-String value makes the cast throw; it is logged and the empty string is
                // returned.
                nameAttr = (String)result.get(getNameNormColumn());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return nameAttr;
    }


    public String getNameNormColumn() {
        return nameNormColumn;
    }

    public void setNameNormColumn(String nameNormColumn) {
        this.nameNormColumn = nameNormColumn;
    }
}
