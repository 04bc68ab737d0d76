/*
 * Lists the distinct place-type names from li_tipo_lugar, excluding blank names, and turns them
 * into TipoServicio objects sorted by name. The query takes no input from the request and binds
 * nothing into qparams. procesarResultado copies each row's nom_subcategoria into a one-key map,
 * and generarRespuesta builds the array from those maps. The geometry column fields are only
 * stored and exposed through their accessors; no query here reads them.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.TipoServicio;
import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TipoServicioConfig implements IConfig {

    private String nameColumn = "nom_subcategoria";

    private String featureType="li_tipo_lugar";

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
        // The selected column is the same one procesarResultado reads by name, so the map key and
        // the SQL stay consistent when nameColumn is changed.
        return "SELECT DISTINCT " + getNameColumn()+ " FROM " + getFeatureType();
    }

    public String selectConsultaOracleSQL() {
        return "SELECT DISTINCT " + getNameColumn() + " FROM " + getFeatureType();
    }

    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();
        // Eliminamos los nombres vacios
        q.append(" WHERE " + getNameColumn() + " <> '' ");
        // This test is always true after the WHERE append, so ORDER BY is always added, e.g.
        // SELECT DISTINCT nom_subcategoria FROM li_tipo_lugar WHERE nom_subcategoria <> ''  ORDER
        // BY nom_subcategoria ASC.
        if (q.length() > 0) {
            q.append(" ORDER BY " + getNameColumn() + " ASC");
        }
        return selectConsultaPostgisSQL() + q.toString();
    }

    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();
        // Eliminamos los nombres vacios
        q.append(" WHERE " + getNameColumn() + " <> ' ' ");
        if (q.length() > 0) {
            q.append(" ORDER BY " + getNameColumn() + " ASC");
        }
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
                    // A failed read of one row skips only that row, while a failure from next() is
                    // rethrown as a RuntimeException.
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

    public TipoServicio[] generarRespuesta(List<Map<String, Object>> results) {
        TipoServicio tipoServicio= null;
        // The array has one slot per map; contador only advances after a successful build, so a
        // failed cast leaves a null slot at the end.
        TipoServicio[] tiposServicios = new TipoServicio[results.size()];

        int contador = 0;
        System.out.println("Found " + results.size() + " result(s)");

        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        while (featuresIterator.hasNext()) {
            try {
                tipoServicio = new TipoServicio();
                result = featuresIterator.next();

                String nameAttr= (String)result.get(getNameColumn());
                // Both nombre and codigo are taken from the same name column, since the query
                // selects no other column.
                String codAttr= (String)result.get(getNameColumn());

                tipoServicio.setNombre(nameAttr);
                tipoServicio.setCodigo(codAttr);

                tiposServicios[contador] = tipoServicio;
                contador++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tiposServicios;
    }
}
