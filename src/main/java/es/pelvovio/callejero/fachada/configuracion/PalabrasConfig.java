/*
 * Builds a DISTINCT query over a word table, optionally filtered by a LIKE on the word column,
 * reads the words into one-entry maps and returns the first word found. The Postgis and Oracle
 * paths produce the same SQL. The configured column name is both the SQL column and the map key,
 * so procesarResultado and generarRespuesta stay consistent with the query when it is changed.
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

public class PalabrasConfig implements IConfig {

    private String nameColumn = "palabra";

    private String featureType = "norm_palabras";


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
        
        return "SELECT DISTINCT "+this.getNameColumn()+" FROM "+ this.getFeatureType() ;
    }

    public String selectConsultaOracleSQL() {
	return "SELECT DISTINCT "+this.getNameColumn()+" FROM "+ this.getFeatureType() ;
    }

    /**
     * q is empty when checked, so the where branch always runs when Name is present. The Name
     * value is bound unchanged: any wildcards must already be in it, and without them LIKE matches
     * the exact word. Both outcomes sort ascending on the word column; Name "casa" gives SELECT
     * DISTINCT palabra FROM norm_palabras WHERE palabra LIKE ?  ORDER BY palabra ASC.
     */
    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {

        StringBuilder q = new StringBuilder();

        if (request.hasParam(RequestKeys.Name)) {

            if (q.length() > 0) {
                q.append(" AND ");
            } else {
                q.append(" WHERE " + this.getNameColumn() + " LIKE ? ");
                qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
            }

        }
        if(q.length() > 0) {
            q.append(" ORDER BY " + this.getNameColumn() + " ASC");
            return selectConsultaPostgisSQL() + q.toString();
        } else {
            return selectConsultaPostgisSQL() + " ORDER BY " + this.getNameColumn() + " ASC";
        }
        

    }

	/**
	 * Identical to consultaPostgisSQL except that it starts from selectConsultaOracleSQL, whose
	 * text is the same.
	 */
	@Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {

        StringBuilder q = new StringBuilder();

        if (request.hasParam(RequestKeys.Name)) {

            if (q.length() > 0) {
                q.append(" AND ");
            } else {
                q.append(" WHERE " + this.getNameColumn() + " LIKE ? ");
                qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
            }

        }
        if(q.length() > 0) {
            q.append(" ORDER BY " + this.getNameColumn() + " ASC");
            return selectConsultaOracleSQL() + q.toString();
        } else {
            return selectConsultaOracleSQL() + " ORDER BY " + this.getNameColumn() + " ASC";
        }

    }

  

    /**
     * Unlike the organizational-unit version, a failure of next() is only printed and the rows
     * read so far are returned; a row whose read fails is skipped.
     */
    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        Map<String, Object> result = null;
        try {
            while (res.next()){
                result = new HashMap<String, Object>();
            try {
                result.put(this.getNameColumn(), res.getString(this.getNameColumn()));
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

    /**
     * Returns only the first row's word. An empty list gives the empty string, and a SQL NULL word
     * gives null.
     */
    public String generarRespuesta(List<Map<String, Object>> results) {

        Map<String, Object> result = null;

        String nameAttr = "";
        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        if (featuresIterator.hasNext()) {
            result = featuresIterator.next();
            nameAttr = (String) result.get(this.getNameColumn());
        }

        return nameAttr;
    }
}
