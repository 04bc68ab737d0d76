/*
 * Builds SELECT statements over the organizational-unit table from a Request, binding request
 * values into QueryParameters. It then turns the JDBC rows into maps and the maps into
 * OrganizationalUnitModel objects. Callers use it in three steps: a consulta method returns the
 * SQL and fills qparams in placeholder order, procesarResultado reads the ResultSet into one map
 * per row keyed by the configured column names, and generarRespuesta copies each map into a model.
 * The column-name fields are the shared state: they name the SQL columns and serve as the map keys
 * in both later steps, so changing one through its setter keeps all three steps aligned.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.OrganizationalUnitModel;
import es.pelvovio.callejero.fachada.QueryParameters;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.RequestKeys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrganizationalUnitModelConfig implements IConfig {

    /**
     * Default column names, each replaceable through its setter. Each value is concatenated
     * unquoted into the SQL text and is also the key under which procesarResultado stores the
     * value and generarRespuesta reads it back.
     */
    private String idUnidadColumn = "id_unidad";
    private String fechaBajaColumn = "fecha_baja";
    private String idTipoUnidadColumn = "id_tipo";
    private String idPadreColumn = "id_padre";
    private String acronimoColumn = "acronimo";
    private String nombreColumn = "nombre";
    private String fechaCreacionColumn = "fecha_creacion";
    private String emailColumn = "email";
    private String webColumn = "web";
    private String observacionesColumn = "observaciones";
    private String propiedadColumn = "propiedad";
    private String titularidadColumn = "titularidad";
    private String fuenteColumn = "fuente";

    /**
     * Table name placed after from; like the column names, it is concatenated into the SQL text
     * unquoted.
     */
    private String featureType = "unidad_organizativa";

    
    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }
    

    public String getIdUnidadColumn() {
        return idUnidadColumn;
    }

    public void setIdUnidadColumn(String idUnidadColumn) {
        this.idUnidadColumn = idUnidadColumn;
    }

    public String getFechaBajaColumn() {
        return fechaBajaColumn;
    }

    public void setFechaBajaColumn(String fechaBajaColumn) {
        this.fechaBajaColumn = fechaBajaColumn;
    }

    public String getIdTipoUnidadColumn() {
        return idTipoUnidadColumn;
    }

    public void setIdTipoUnidadColumn(String idTipoUnidadColumn) {
        this.idTipoUnidadColumn = idTipoUnidadColumn;
    }

    public String getIdPadreColumn() {
        return idPadreColumn;
    }

    public void setIdPadreColumn(String idPadreColumn) {
        this.idPadreColumn = idPadreColumn;
    }

    public String getAcronimoColumn() {
        return acronimoColumn;
    }

    public void setAcronimoColumn(String acronimoColumn) {
        this.acronimoColumn = acronimoColumn;
    }

    public String getNombreColumn() {
        return nombreColumn;
    }

    public void setNombreColumn(String nombreColumn) {
        this.nombreColumn = nombreColumn;
    }

    public String getFechaCreacionColumn() {
        return fechaCreacionColumn;
    }

    public void setFechaCreacionColumn(String fechaCreacionColumn) {
        this.fechaCreacionColumn = fechaCreacionColumn;
    }

    public String getEmailColumn() {
        return emailColumn;
    }

    public void setEmailColumn(String emailColumn) {
        this.emailColumn = emailColumn;
    }

    public String getWebColumn() {
        return webColumn;
    }

    public void setWebColumn(String webColumn) {
        this.webColumn = webColumn;
    }

    public String getObservacionesColumn() {
        return observacionesColumn;
    }

    public void setObservacionesColumn(String observacionesColumn) {
        this.observacionesColumn = observacionesColumn;
    }

    public String getPropiedadColumn() {
        return propiedadColumn;
    }

    public void setPropiedadColumn(String propiedadColumn) {
        this.propiedadColumn = propiedadColumn;
    }

    public String getTitularidadColumn() {
        return titularidadColumn;
    }

    public void setTitularidadColumn(String titularidadColumn) {
        this.titularidadColumn = titularidadColumn;
    }

    public String getFuenteColumn() {
        return fuenteColumn;
    }

    public void setFuenteColumn(String fuenteColumn) {
        this.fuenteColumn = fuenteColumn;
    }
    
    
    
    /**
     * Column order here need not match anything else, because procesarResultado reads each value
     * by column name rather than by position. The text has no where clause; the consulta methods
     * append it.
     */
    public String selectConsultaPostgisSQL() {
        
       return "select " + this.getFuenteColumn() + "," + this.getTitularidadColumn() + "," + this.getPropiedadColumn() + ","
             + this.getObservacionesColumn() + "," + this.getWebColumn() + "," + this.getEmailColumn() + ","
             + this.getFechaCreacionColumn() + "," + this.getAcronimoColumn() + "," + this.getNombreColumn() + ","
             + this.getFechaBajaColumn() + "," + this.getIdTipoUnidadColumn() + "," + this.getIdPadreColumn() + ","
             + this.getIdUnidadColumn() + " from " + this.getFeatureType();
    }

  
    /**
     * Produces the same text as selectConsultaPostgisSQL; the consulta methods below build on that
     * method instead of this one.
     */
    public String selectConsultaOracleSQL() {
        
        return "select " + this.getFuenteColumn() + "," + this.getTitularidadColumn() + "," + this.getPropiedadColumn() + ","
             + this.getObservacionesColumn() + "," + this.getWebColumn() + "," + this.getEmailColumn() + ","
             + this.getFechaCreacionColumn() + "," + this.getAcronimoColumn() + "," + this.getNombreColumn() + ","
             + this.getFechaBajaColumn() + "," + this.getIdTipoUnidadColumn() + "," + this.getIdPadreColumn() + ","
             + this.getIdUnidadColumn() + " from " + this.getFeatureType();

    }

    /**
     * Only the first present key among PK, MaxPK, MinPK, Letra and Name is honoured, in that
     * order; with none of them the whole table is selected unsorted. Each ? is matched by one
     * addParameter call in the same order, where 4 is the value of java.sql.Types.INTEGER. A value
     * that is not a numeric String makes the cast or Integer.valueOf throw before any SQL is
     * returned.
     */
    @Override
    public String consultaOracleSQL(Request request, QueryParameters qparams) {

        
        StringBuilder q = new StringBuilder();
        String consulta= "";

        
          if (request.hasParam(RequestKeys.PK)) {
            Integer j = Integer.valueOf((String) request.getParam(RequestKeys.PK));
            // q is still empty here, so the where branch is the one taken; the same holds for each
            // branch below.
            if (q.length() > 0) {
               q.append(" and ");
            } else {
                q.append(" where ( ");

            }

            // The PK value is compared with the parent column, not the unit id: PK "7" gives ...
            // from unidad_organizativa where ( id_padre = ? ) with 7 bound.
            q.append(this.getIdPadreColumn() +" = ? "+")");
            qparams.addParameter(j, 4);

              consulta =  selectConsultaPostgisSQL() + q.toString();
        
            return consulta;
}
         
          else if (request.hasParam(RequestKeys.MaxPK)){
        
            if (q.length() > 0) {
                q.append(" and ");
            } else {
                q.append(" where  ");

            }

            // MaxPK and MinPK read no value from the request: both fix the type column to the
            // literal 1 and differ only in the sort direction on the name column, ASC here and
            // DESC in the next branch.
            q.append(this.getIdTipoUnidadColumn() + " = 1 "+" ORDER BY "+this.getNombreColumn()+" ASC");

            consulta=  selectConsultaPostgisSQL() + q.toString();
        
            return consulta;

            
          }
          
          else if (request.hasParam(RequestKeys.MinPK)){
        
            if (q.length() > 0) {
                q.append(" and ");
            } else {
                q.append(" where  ");

            }

            q.append(this.getIdTipoUnidadColumn() + " = 1 "+" ORDER BY "+this.getNombreColumn()+" DESC");

            consulta=  selectConsultaPostgisSQL() + q.toString();
        
            return consulta;

            
          }
          
           else if (request.hasParam(RequestKeys.Letra)) {
               
               Integer j = Integer.valueOf((String) request.getParam(RequestKeys.Letra));
            if (q.length() > 0) {
               q.append(" and ");
            } else {
                q.append(" where ( ");

            }

            // Letra is parsed as an integer and compared with the unit's own id column, unlike PK,
            // which uses the parent column.
            q.append(this.getIdUnidadColumn() +" = ? "+")");
            qparams.addParameter(j, 4);
            q.append(" ORDER BY "+this.getNombreColumn()+" ASC");

              consulta =  selectConsultaPostgisSQL() + q.toString();
            return consulta;
           }

            else if (request.hasParam(RequestKeys.Name)) {


            // Always true inside this branch, so the clause opens with where ( and the name
            // condition comes first, which lets Type and Children prepend and without checking q.
            if (request.hasParam(RequestKeys.Name)) {



                if (q.length() > 0) {
                    q.append(" and ");
                } else {
                    q.append(" where ( ");
                }

                q.append(this.getNombreColumn() + " like ?"); 

                // The name is turned into a wildcard pattern by divideCadena and bound as VARCHAR.
                qparams.addParameter(divideCadena((request.getParam(RequestKeys.Name)).toString()), Types.VARCHAR);
            }


            if (request.hasParam(RequestKeys.Type)) {
                Integer j = Integer.valueOf((String) request.getParam(RequestKeys.Type));
            
                q.append(" and ");
                q.append(this.getIdTipoUnidadColumn() + " = ?");
                qparams.addParameter(j, 4);
            }

            if (request.hasParam(RequestKeys.Children)) {
                Integer j = Integer.valueOf((String) request.getParam(RequestKeys.Children));

                q.append(" and ");
                // Either this line or the else branch closes the parenthesis opened by where (.
                // For example, Name "calle mayor" with Type "3" and no Children gives where (
                // nombre like ? and id_tipo = ?) ORDER BY nombre ASC, with %calle%mayor% and 3
                // bound in that order.
                q.append(this.getIdPadreColumn() + " = ?"+")");
                qparams.addParameter(j, 4);
            }
            else {

               q.append(")");
            }

            q.append(" ORDER BY "+this.getNombreColumn()+" ASC");

        }
         // Reached after the Name branch and also when no recognised key is present; in that case
         // q is empty and the plain select of the whole table is returned.
         consulta = selectConsultaPostgisSQL() + q.toString();
         return consulta;


    }

  
    /**
     * Same branches, SQL and parameter order as consultaOracleSQL, so a given request yields
     * identical text and bindings on either database.
     */
    @Override
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {

       
        StringBuilder q = new StringBuilder();
        String consulta= "";

        if (request.hasParam(RequestKeys.PK)) {
            Integer j = Integer.valueOf((String) request.getParam(RequestKeys.PK));
            if (q.length() > 0) {
                q.append(" and ");
            } else {
                q.append(" where ( ");

            }

            q.append(this.getIdPadreColumn() + " = ? "+")");
            qparams.addParameter(j, 4);

              consulta =  selectConsultaPostgisSQL() + q.toString();
              
            return consulta;
}
         
          else if (request.hasParam(RequestKeys.MaxPK)){
        
            if (q.length() > 0) {
                q.append(" and ");
            } else {
                q.append(" where  ");

            }

            q.append(this.getIdTipoUnidadColumn() + " = 1 "+" ORDER BY "+this.getNombreColumn()+" ASC");

            consulta=  selectConsultaPostgisSQL() + q.toString();
        
            return consulta;

            
          }
          
          else if (request.hasParam(RequestKeys.MinPK)){
        
            if (q.length() > 0) {
                q.append(" and ");
            } else {
                q.append(" where  ");

            }

            q.append(this.getIdTipoUnidadColumn() + " = 1 "+" ORDER BY "+this.getNombreColumn()+" DESC");

            consulta=  selectConsultaPostgisSQL() + q.toString();
        
            return consulta;

            
          }
          
           else if (request.hasParam(RequestKeys.Letra)) {
               
               Integer j = Integer.valueOf((String) request.getParam(RequestKeys.Letra));
            if (q.length() > 0) {
               q.append(" and ");
            } else {
                q.append(" where ( ");

            }

            q.append(this.getIdUnidadColumn() +" = ? "+")");
            qparams.addParameter(j, 4);
            q.append(" ORDER BY "+this.getNombreColumn()+" ASC");

              consulta =  selectConsultaPostgisSQL() + q.toString();
          
            return consulta;
           }

            else if (request.hasParam(RequestKeys.Name)) {


            if (request.hasParam(RequestKeys.Name)) {



                if (q.length() > 0) {
                    q.append(" and ");
                } else {
                    q.append(" where ( ");
                }

                q.append(this.getNombreColumn() + " like ?"); 

                qparams.addParameter(divideCadena((request.getParam(RequestKeys.Name)).toString()), Types.VARCHAR);
            }


            if (request.hasParam(RequestKeys.Type)) {
                Integer j = Integer.valueOf((String) request.getParam(RequestKeys.Type));
            
                q.append(" and ");
                q.append(this.getIdTipoUnidadColumn() + " = ?");
                qparams.addParameter(j, 4);
            }

            if (request.hasParam(RequestKeys.Children)) {
                Integer j = Integer.valueOf((String) request.getParam(RequestKeys.Children));

                q.append(" and ");
                q.append(this.getIdPadreColumn() + " = ?"+")");
                qparams.addParameter(j, 4);
            }
            else {

               q.append(")");
            }

            q.append(" ORDER BY "+this.getNombreColumn()+" ASC");

        }
         consulta = selectConsultaPostgisSQL() + q.toString();
        return consulta;
    }

    /**
     * Reads each row into a map keyed by the configured column names. getLong yields 0 for SQL
     * NULL, so a unit with no parent gets id_padre 0. A row that fails to read is skipped. A
     * failure of next() is thrown on. The result is never null.
     */
    @Override
    public List<Map<String, Object>> procesarResultado(ResultSet res) {

            List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        Map<String, Object> result = null;
        try {
            while (res.next()){
                // A fresh map per row keeps list entries independent; if a row fails part way, its
                // partial map is discarded with it.
                result = new HashMap<String, Object>();
            try {
               
                // getLong and getDate store Long and java.sql.Date values, which generarRespuesta
                // casts back to Long and java.util.Date.
                result.put(this.getIdUnidadColumn(), res.getLong(this.getIdUnidadColumn()));
                result.put(this.getIdTipoUnidadColumn(), res.getLong(this.getIdTipoUnidadColumn()));
                result.put(this.getFechaBajaColumn(), res.getDate(this.getFechaBajaColumn()));
                result.put(this.getFechaCreacionColumn(), res.getDate(this.getFechaCreacionColumn()));
                result.put(this.getNombreColumn(), res.getString(this.getNombreColumn()));
                result.put(this.getEmailColumn(), res.getString(this.getEmailColumn()));
                result.put(this.getObservacionesColumn(), res.getString(this.getObservacionesColumn()));
                result.put(this.getTitularidadColumn(), res.getString(this.getTitularidadColumn()));
                result.put(this.getPropiedadColumn(), res.getString(this.getPropiedadColumn())); 
                result.put(this.getAcronimoColumn(), res.getString(this.getAcronimoColumn()));
                result.put(this.getWebColumn(), res.getString(this.getWebColumn()));
                result.put(this.getIdPadreColumn(), res.getLong(this.getIdPadreColumn()));
                result.put(this.getFuenteColumn(), res.getString(this.getFuenteColumn()));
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
     * Builds one model per map, in list order. The array is sized to the list up front. If reading
     * a map throws, for example when a value fails its cast, the error is printed and contador is
     * not advanced, so the next map fills that slot and the failures leave null slots at the end.
     * An empty list gives an empty array.
     */
    public OrganizationalUnitModel[] generarRespuesta(List<Map<String, Object>> results) {

        OrganizationalUnitModel[] units = new OrganizationalUnitModel[results.size()];

        int contador = 0;

        // The count printed to standard output is the list size, which includes maps that later
        // fail to convert.
        System.out.println("Found " + results.size() + " result(s)");

        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        while (featuresIterator.hasNext()) {
            try {

                OrganizationalUnitModel unit = new OrganizationalUnitModel();

                result = featuresIterator.next();

                Long id_uni= (Long) result.get(getIdUnidadColumn());
                Long id_pad=(Long)  result.get(getIdPadreColumn());
                Long id_tip=(Long)  result.get(getIdTipoUnidadColumn());
                Date fec=(Date) result.get(getFechaCreacionColumn());
                Date feb=(Date) result.get(getFechaBajaColumn());
                String nombre=(String)  result.get(getNombreColumn());
                String web= (String)result.get(getWebColumn());
                String email= (String)result.get(getEmailColumn());
                String tit=(String)  result.get(getTitularidadColumn());
                String prop= (String) result.get(getPropiedadColumn());
                String fuen=(String) result.get(getFuenteColumn());
                String acr=(String)  result.get(getAcronimoColumn());
                String obs=(String)  result.get(getObservacionesColumn());
                
                unit.setAcronimo(acr);
                unit.setEmail(email);
                unit.setFechaBaja(feb);
                unit.setFechaCreacion(fec);
                unit.setFuente(fuen);
                unit.setIdPadre(id_pad);
                unit.setIdTipoUnidad(id_tip);
                unit.setNombre(nombre);
                unit.setIdUnidad(id_uni);
                unit.setObservaciones(obs);
                unit.setPropiedad(prop);
                unit.setTitularidad(tit);
                unit.setWeb(web);

                units[contador]=unit;
                contador++;
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
        return units;

       
    }

     /**
      * Turns space-separated words into a LIKE pattern that requires them in order with anything
      * between them: "calle mayor" splits into two words and becomes "%calle%mayor%". Leading or
      * repeated spaces yield empty tokens and therefore extra %, so " a" gives "%%a%". Trailing
      * spaces are dropped by split, and an empty string gives "%%".
      */
     private String divideCadena(String param){

        String [] cadenas=param.split(" ");
        String result="";

        for(String cad: cadenas){
          result= result+"%"+cad;
        }
        result= result+"%";
         return result;


    }
}
