/*
 * Builds a DISTINCT query over the municipality table for Postgis or Oracle, returning
 * municipality name, municipality code, province code and province name, filtered by whichever
 * request keys are present. Each filter writes its placeholder and adds its VARCHAR parameter at
 * once, so QueryParameters stays in ? order. The ResultSet is read into maps keyed by the
 * configured column names. Those maps become either an array of Municipio with all four fields or,
 * through generarRespuestaCodIne, a single Municipio holding only the two codes. The same getters
 * build, read and map the data, so column setters must not change between these steps.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.Municipio;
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

/**
 * Clase que define la configuracion necesaria para poder generar la consulta sql, ej: nombre de las tablas, columnas, etc.
 *
 */
public class CodIneConfig implements IConfig {

    /**
     * Column and table names are pasted unquoted into the SQL and also serve as map keys, so each
     * must be a valid identifier that matches the column read back.
     */
    private String nameColumn = "nombre";
    private String nameProvinceColumn = "nom_provincia";
    private String localityColumn = "cod_ine_municipio";
    private String provinceColumn = "cod_ine_provincia";
    private String featureType = "da_municipio_pun";
    private String geometryPostgisColumn = "the_geom";

    private String geometryOracleColumn = "geometry";
    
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

	public CodIneConfig() {
    }

    /**
     * With the defaults this is "SELECT DISTINCT nombre , cod_ine_municipio , cod_ine_provincia ,
     * nom_provincia FROM da_municipio_pun". DISTINCT collapses rows that repeat all four values.
     */
    public String selectConsultaPostgisSQL() {
    	return "SELECT DISTINCT "+getNameColumn()+" , "+getLocalityColumn()+" , "+getProvinceColumn()+" , "+getNameProvinceColumn()+" FROM "+getFeatureType();
    }
    
    public String selectConsultaOracleSQL() {
    	return "SELECT DISTINCT "+getNameColumn()+" , "+getLocalityColumn()+" , "+getProvinceColumn()+" , "+getNameProvinceColumn()+" FROM "+getFeatureType();
    }

    /**
     * The filters are tried in the order Province, Locality, CodIneMun, CodIneProv. The first one
     * present writes "WHERE column = ?" and each later one "and column = ?", each with a VARCHAR
     * parameter.
     */
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {
    	
    	StringBuilder q = new StringBuilder();
    	
    	 // The Province key filters the province code column only when neither CodIneMun nor
    	 // CodIneProv is present; otherwise its value is bound further down against the province
    	 // name column. q is always empty at this point, so only the WHERE branch can run.
    	 if (request.hasParam(RequestKeys.Province)) {
    		 
    	 if((!(request.hasParam(RequestKeys.CodIneMun))) && (!(request.hasParam(RequestKeys.CodIneProv)))){

             if (q.length() > 0) {
                 q.append(" and ");
             } else {
                 q.append(" WHERE "+getProvinceColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
             }
    	 }
         }
    	 // With only Locality = "X", the query ends "... FROM da_municipio_pun WHERE
    	 // cod_ine_municipio = ?  ORDER BY nombre ASC" and has the single parameter "X".
    	 if (request.hasParam(RequestKeys.Locality)) {
   		 
        	 if (q.length() > 0) {
                 q.append(" and "+getLocalityColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Locality),Types.VARCHAR);
             } else {
                 q.append(" WHERE "+getLocalityColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Locality),Types.VARCHAR);
             }
        	 	
   	 }

    	 // CodIneMun only switches this filter on; the value bound is the Name parameter, matched
    	 // against the name column.
    	 if (request.hasParam(RequestKeys.CodIneMun)) {
    		 
        	 if (q.length() > 0) {
                 q.append(" and "+getNameColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
             } else {
                 q.append(" WHERE "+getNameColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
                 // This branch is reached only when no earlier filter was written, that is when
                 // Locality is absent, because the Province filter was skipped once CodIneMun is
                 // present. It tests getParam for null rather than calling hasParam.
                 if(request.getParam(RequestKeys.Province) != null){
                	 
                	q.append(" AND "+getNameProvinceColumn()+" = ? ");
                     qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
                 }
             }
    	 }
         
         // CodIneProv likewise only enables the filter, and the bound value is the Province
         // parameter matched against the province name column. With CodIneMun, a Province value
         // and no Locality, the province name condition is written twice, with two parameters.
         if (request.hasParam(RequestKeys.CodIneProv)) {
             if (q.length() > 0) {
                 q.append(" and "+getNameProvinceColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
             } else {
                 q.append(" WHERE "+getNameProvinceColumn()+" = ? ");
                 qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
             }
         }
         
         // ORDER BY is added only when some filter was written, so an unfiltered query comes back
         // in database order.
         if(q.length() > 0) {
        	 q.append(" ORDER BY "+getNameColumn()+" ASC");
         }
    	return this.selectConsultaPostgisSQL()+q.toString();
    }
    
    /**
     * Works the same as consultaPostgisSQL.
     */
    public String consultaOracleSQL(Request request, QueryParameters qparams) {
    	
        StringBuilder q = new StringBuilder();
        
        if (request.hasParam(RequestKeys.Province)) {
    		
            if((!(request.hasParam(RequestKeys.CodIneMun))) && (!(request.hasParam(RequestKeys.CodIneProv)))){
                
                if (q.length() > 0) {
                    q.append(" AND ");
                } else {
                    q.append(" WHERE "+getProvinceColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
                }
       	 }
            }
       	 if (request.hasParam(RequestKeys.Locality)) {
       		 
           	 if (q.length() > 0) {
                    q.append(" and "+getLocalityColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Locality),Types.VARCHAR);
                } else {
                	q.append(" WHERE "+getLocalityColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Locality),Types.VARCHAR);
                }
           	 	
      	 }

       	 if (request.hasParam(RequestKeys.CodIneMun)) {
       		 
           	 if (q.length() > 0) {
                    q.append(" and "+getNameColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
                } else {
                    q.append(" WHERE "+getNameColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Name),Types.VARCHAR);
                    if(request.getParam(RequestKeys.Province) != null){
                        q.append(" AND "+getNameProvinceColumn()+" = ? ");
                        qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
                    }
                }
       	 }
            
            if (request.hasParam(RequestKeys.CodIneProv)) {
                if (q.length() > 0) {
                    q.append(" and "+getNameProvinceColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
                } else {
                    q.append(" WHERE "+getNameProvinceColumn()+" = ? ");
                    qparams.addParameter(request.getParam(RequestKeys.Province),Types.VARCHAR);
                }
            }
            
            if(q.length() > 0) {
           	 q.append(" ORDER BY "+getNameColumn()+" ASC");
            }
       	// The base select comes from selectConsultaPostgisSQL, whose text is identical to
       	// selectConsultaOracleSQL.
       	return this.selectConsultaPostgisSQL()+q.toString();
    }

    /**
     * All four columns are read as strings. A failing row is printed and skipped, and a failure in
     * next() is thrown on.
     */
    public List<Map<String,Object>> procesarResultado(ResultSet res) {
    	List<Map<String,Object>> results = new ArrayList<Map<String, Object>>();
    	Map<String, Object> result = null;
    	try {
			while (res.next()){
				result = new HashMap<String, Object>();
				try {
					result.put(getNameColumn(), res.getString(getNameColumn()));
					result.put(getLocalityColumn(), res.getString(getLocalityColumn()));
					result.put(getProvinceColumn(), res.getString(getProvinceColumn()));
					result.put(getNameProvinceColumn(), res.getString(getNameProvinceColumn()));
					/* Anadir resultado a la lista */
					results.add(result);
				} catch (SQLException sqle1){
					sqle1.printStackTrace();
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// Wrapping the error in a RuntimeException ends the whole read, so no partial list is
			// returned.
			throw new RuntimeException(sqle);
		}
    	/* Devolver lista de resultados */
    	return results;
    	
	

}
 
    /**
     * Gives one array slot per map. A map that throws is printed and skipped without advancing
     * contador, which leaves null slots at the end of the array. The keys must be the column names
     * that were in force when procesarResultado ran.
     */
    public Municipio[] generarRespuesta(List<Map<String,Object>> results) {
    	Municipio[] municipios = new Municipio[results.size()];
    	int contador = 0;
        System.out.println("Found " + results.size() + " result(s)");
        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        while (featuresIterator.hasNext()) {
                try {


                    Municipio municipio = new Municipio();
                    result = featuresIterator.next();
                    // procesarResultado stored all four values as Strings, so these casts hold; an
                    // SQL NULL arrives as null and is set on the Municipio unchanged.
                    String nameAttr = (String) result.get(getNameColumn());
                    String localityAttr = (String) result.get(getLocalityColumn());
                    String provinceAttr = (String) result.get(getProvinceColumn());
                    String provinceNameAttr = (String) result.get(getNameProvinceColumn());
                    municipio.setNombreMunicipio(nameAttr);
                    municipio.setIdMunicipio(localityAttr);
                    municipio.setIdProvincia(provinceAttr);
                    municipio.setNombreProvincia(provinceNameAttr);
                    municipios[contador] = municipio;
                    contador++;
                   
                    
                } catch (Exception e) {
                	e.printStackTrace();
                }
        }
        return municipios;
    }
    
/**
 * Uses only the first map, so any further rows are ignored. Only the municipality and province
 * codes are set, and the two name fields keep whatever the Municipio constructor leaves.
 */
public Municipio generarRespuestaCodIne(List<Map<String,Object>> results) {
    	
        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        String codIneMun = "";
		String codIneProv = "";
     
		// Stays null when the list is empty. If the copy throws after construction, the partly
		// filled object is returned.
		Municipio municipio = null;
        if (featuresIterator.hasNext()) {
                try {
                    municipio = new Municipio();
                    result = featuresIterator.next();
                    codIneMun = (String) result.get(getLocalityColumn());
                    codIneProv = (String) result.get(getProvinceColumn());
                    municipio.setIdMunicipio(codIneMun);
                    municipio.setIdProvincia(codIneProv);
                   
                } catch (Exception e) {
                	e.printStackTrace();
                }
        }
        return municipio;
    }

	/**
	 * The province code column, used by the select, the Province filter, procesarResultado and
	 * both response builders.
	 */
	public String getProvinceColumn() {
		return provinceColumn;
	}

	public void setProvinceColumn(String provinceColumn) {
		this.provinceColumn = provinceColumn;
	}

	/**
	 * The province name column, which the CodIneMun and CodIneProv filters match against the
	 * Province value.
	 */
	public String getNameProvinceColumn() {
		return nameProvinceColumn;
	}

	public void setNameProvinceColumn(String nameProvinceColumn) {
		this.nameProvinceColumn = nameProvinceColumn;
	}
   
}
