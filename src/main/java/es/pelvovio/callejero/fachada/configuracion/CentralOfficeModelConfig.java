/*
 * Builds a parameterized SELECT over the sede table for Postgis or Oracle, reads the rows into
 * maps keyed by column name, and turns those maps into CentralOfficeModel objects. The table name
 * and every column name come from the mutable fields. The same getters supply the select list, the
 * WHERE filters, the map keys and the model lookups, so any setter change must be made before the
 * query is built and kept until generarRespuesta has run. A caller builds the SQL with
 * consultaOracleSQL or consultaPostgisSQL, which also fill QueryParameters in placeholder order.
 * It then executes that SQL, passes the ResultSet to procesarResultado and hands the resulting
 * list to generarRespuesta.
 */
package es.pelvovio.callejero.fachada.configuracion;

import es.pelvovio.callejero.dto.CentralOfficeModel;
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

/**
 * Clase que define la configuracion necesaria para poder generar la consulta sql, ej: nombre de las tablas, columnas, etc.
 *
 */
public class CentralOfficeModelConfig implements IConfig {

	/**
	 * Each column name is pasted into the SQL text as it stands, with no quoting, and is also used
	 * as a map key, so it must be a valid identifier that matches the column read back from the
	 * result set.
	 */
	private String idSedeColumn = "id_sede";
	private String idBuildingColumn = "id_edificio";
	private String idOrganizationalUnitColumn = "id_unidad";
	private String fechaAltaColumn = "fecha_alta";
	private String fechaBajaColumn = "fecha_baja";
	private String telefono1Column = "telefono_1";
	private String telefono2Column = "telefono_2";
	private String fax1Column = "fax_1";
	private String fax2Column = "fax_2";
	private String horarioColumn = "horario";
	private String fuenteColumn = "fuente";
	private String titularidadColumn = "titularidad";
	private String observacionesColumn = "observaciones";
	/**
	 * The table read by the select, appended after " from ".
	 */
	private String featureType = "sede";
	
	
    public String getFeatureType() {
		return featureType;
	}

	public void setFeatureType(String featureType) {
		this.featureType = featureType;
	}

	public String getIdSedeColumn() {
		return idSedeColumn;
	}

	public void setIdSedeColumn(String idSedeColumn) {
		this.idSedeColumn = idSedeColumn;
	}

	public String getIdBuildingColumn() {
		return idBuildingColumn;
	}

	public void setIdBuildingColumn(String idBuildingColumn) {
		this.idBuildingColumn = idBuildingColumn;
	}

	public String getIdOrganizationalUnitColumn() {
		return idOrganizationalUnitColumn;
	}

	public void setIdOrganizationalUnitColumn(String idOrganizationalUnitColumn) {
		this.idOrganizationalUnitColumn = idOrganizationalUnitColumn;
	}

	public String getFechaAltaColumn() {
		return fechaAltaColumn;
	}

	public void setFechaAltaColumn(String fechaAltaColumn) {
		this.fechaAltaColumn = fechaAltaColumn;
	}

	public String getFechaBajaColumn() {
		return fechaBajaColumn;
	}

	public void setFechaBajaColumn(String fechaBajaColumn) {
		this.fechaBajaColumn = fechaBajaColumn;
	}

	public String getTelefono1Column() {
		return telefono1Column;
	}

	public void setTelefono1Column(String telefono1Column) {
		this.telefono1Column = telefono1Column;
	}

	public String getTelefono2Column() {
		return telefono2Column;
	}

	public void setTelefono2Column(String telefono2Column) {
		this.telefono2Column = telefono2Column;
	}

	public String getFax1Column() {
		return fax1Column;
	}

	public void setFax1Column(String fax1Column) {
		this.fax1Column = fax1Column;
	}

	public String getFax2Column() {
		return fax2Column;
	}

	public void setFax2Column(String fax2Column) {
		this.fax2Column = fax2Column;
	}

	public String getHorarioColumn() {
		return horarioColumn;
	}

	public void setHorarioColumn(String horarioColumn) {
		this.horarioColumn = horarioColumn;
	}

	public String getFuenteColumn() {
		return fuenteColumn;
	}

	public void setFuenteColumn(String fuenteColumn) {
		this.fuenteColumn = fuenteColumn;
	}

	public String getTitularidadColumn() {
		return titularidadColumn;
	}

	public void setTitularidadColumn(String titularidadColumn) {
		this.titularidadColumn = titularidadColumn;
	}

	public String getObservacionesColumn() {
		return observacionesColumn;
	}

	public void setObservacionesColumn(String observacionesColumn) {
		this.observacionesColumn = observacionesColumn;
	}

	public CentralOfficeModelConfig() {
    }

    /**
     * Lists every column that procesarResultado reads by name; a column read there must appear
     * here. With no filters this string is the whole query, e.g. "select
     * fuente,id_sede,...,horario from sede" with the defaults.
     */
    public String selectConsultaPostgisSQL() {
    	return "select "+getFuenteColumn()+","+getIdSedeColumn()+","+getObservacionesColumn()+","+getIdOrganizationalUnitColumn()+","+getIdBuildingColumn()+","+getFechaAltaColumn()+","+getFechaBajaColumn()+","+getTelefono1Column()+","+getTelefono2Column()+","+getFax1Column()+","+getFax2Column()+","+getHorarioColumn()+" from "+getFeatureType();
    }
    
    /**
     * Gives the same text as the Postgis select; consultaOracleSQL builds on this one.
     */
    public String selectConsultaOracleSQL() {
    	return "select "+getFuenteColumn()+","+getIdSedeColumn()+","+getObservacionesColumn()+","+getIdOrganizationalUnitColumn()+","+getIdBuildingColumn()+","+getFechaAltaColumn()+","+getFechaBajaColumn()+","+getTelefono1Column()+","+getTelefono2Column()+","+getFax1Column()+","+getFax2Column()+","+getHorarioColumn()+" from "+getFeatureType();
    }

    /**
     * Adds up to three equality filters, always in the order Number on id_sede, PK on id_edificio,
     * Letra on id_unidad. Each INTEGER parameter is registered right after its placeholder is
     * written, so the parameter list follows the ? order. For example, Number "5" and Letra "3"
     * give "... from sede where ( id_sede = ? ) and ( id_unidad = ? )" with parameters 5 then 3.
     * With none of the keys present there is no WHERE and every row matches.
     */
    public String consultaOracleSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();
        Integer numberValue;
        Integer pkValue;
        Integer letraValue;
        String consulta = "";

        // The parameter must be a String holding a decimal integer. A non-String value fails the
        // cast, and text such as "12a" makes Integer.valueOf throw NumberFormatException; neither
        // is caught here.
        if (request.hasParam(RequestKeys.Number)) {
            numberValue = Integer.valueOf((String) request.getParam(RequestKeys.Number));
            
            // The first filter written opens with where and each later one joins with and; for
            // this first block q is always still empty.
            if (q.length() > 0) {
                q.append(" and ( ");
            } else {
                q.append(" where ( ");
            }
            q.append(getIdSedeColumn() + " = ? " + ")");
            qparams.addParameter(numberValue, Types.INTEGER);
        }
        
        if (request.hasParam(RequestKeys.PK)) {
        	pkValue = Integer.valueOf((String) request.getParam(RequestKeys.PK));
            
            if (q.length() > 0) {
                q.append(" and ( ");
            } else {
                q.append(" where ( ");
            }
            q.append(getIdBuildingColumn() + " = ? " + ")");
            qparams.addParameter(pkValue, Types.INTEGER);
        }
        
        if (request.hasParam(RequestKeys.Letra)) {
        	letraValue = Integer.valueOf((String) request.getParam(RequestKeys.Letra));
            
            if (q.length() > 0) {
                q.append(" and ( ");
            } else {
                q.append(" where ( ");
            }
            q.append(getIdOrganizationalUnitColumn() + " = ? " + ")");
            qparams.addParameter(letraValue, Types.INTEGER);
        }
        
        // The filter text goes straight after the table name, and its leading space separates the
        // two.
        consulta = this.selectConsultaOracleSQL() + q.toString();
        return consulta;
    }

    /**
     * Builds the same WHERE clause and parameter list as consultaOracleSQL, in the same order, on
     * top of the Postgis base select.
     */
    public String consultaPostgisSQL(Request request, QueryParameters qparams) {
        StringBuilder q = new StringBuilder();
        Integer numberValue;
        Integer pkValue;
        Integer letraValue;
        String consulta = "";

        if (request.hasParam(RequestKeys.Number)) {
            numberValue = Integer.valueOf((String) request.getParam(RequestKeys.Number));
            
            if (q.length() > 0) {
                q.append(" and ( ");
            } else {
                q.append(" where ( ");
            }
            q.append(getIdSedeColumn() + " = ? " + ")");
            qparams.addParameter(numberValue, Types.INTEGER);
        }
        
        if (request.hasParam(RequestKeys.PK)) {
        	pkValue = Integer.valueOf((String) request.getParam(RequestKeys.PK));
            
            if (q.length() > 0) {
                q.append(" and ( ");
            } else {
                q.append(" where ( ");
            }
            q.append(getIdBuildingColumn() + " = ? " + ")");
            qparams.addParameter(pkValue, Types.INTEGER);
        }
        
        if (request.hasParam(RequestKeys.Letra)) {
        	letraValue = Integer.valueOf((String) request.getParam(RequestKeys.Letra));
            
            if (q.length() > 0) {
                q.append(" and ( ");
            } else {
                q.append(" where ( ");
            }
            q.append(getIdOrganizationalUnitColumn() + " = ? " + ")");
            qparams.addParameter(letraValue, Types.INTEGER);
        }
        
        consulta = this.selectConsultaPostgisSQL() + q.toString();
        return consulta;
    }
    
    /**
     * Reads each row by column name with the same getters used in the select, so a renamed column
     * stays consistent across both. getLong gives 0 for an SQL NULL id, while getDate and
     * getString give null.
     */
    public List<Map<String,Object>> procesarResultado(ResultSet res) {
    	List<Map<String,Object>> results = new ArrayList<Map<String, Object>>();
    	Map<String, Object> result = null;
    	try {
			while (res.next()){
				result = new HashMap<String, Object>();
				// A row that fails is printed and left out of the list. A failure in next() is
				// thrown on.
				try {
					result.put(getIdSedeColumn(), res.getLong(getIdSedeColumn()));
					result.put(getIdOrganizationalUnitColumn(), res.getLong(getIdOrganizationalUnitColumn()));
					result.put(getFechaBajaColumn(), res.getDate(getFechaBajaColumn()));
					result.put(getFechaAltaColumn(), res.getDate(getFechaAltaColumn()));
					result.put(getTelefono1Column(), res.getString(getTelefono1Column()));
					result.put(getTelefono2Column(), res.getString(getTelefono2Column()));
					result.put(getFax1Column(), res.getString(getFax1Column()));
					result.put(getFax2Column(), res.getString(getFax2Column()));
					result.put(getObservacionesColumn(), res.getString(getObservacionesColumn()));
					result.put(getHorarioColumn(), res.getString(getHorarioColumn()));
					result.put(getIdBuildingColumn(), res.getLong(getIdBuildingColumn()));
					result.put(getFuenteColumn(),res.getString(getFuenteColumn()));
					/* Anadir resultado a la lista */
					results.add(result);
				} catch (SQLException sqle1){
					sqle1.printStackTrace();
				}
			}
		} catch (SQLException sqle) {
			// A failure while advancing the cursor is printed and rethrown unchecked, so the
			// caller gets no partial list.
			sqle.printStackTrace();
			throw new RuntimeException(sqle);
		}
    	/* Devolver lista de resultados */
    	return results;
    	
    }
 
    /**
     * Copies each map into a CentralOfficeModel using the same column-name keys that
     * procesarResultado stored. If a column setter changed between the two calls, the lookups
     * return null.
     */
    public CentralOfficeModel[] generarRespuesta(List<Map<String,Object>> results) {
    	// The array has one slot per map. When a map fails to convert, contador does not advance,
    	// so later models move up and the unfilled slots stay null at the end; for example, 3 maps
    	// with the second failing give [m1, m3, null].
    	CentralOfficeModel[] models = new CentralOfficeModel[results.size()];
    	int contador = 0;
        System.out.println("Found " + results.size() + " result(s)");
        Iterator<Map<String, Object>> featuresIterator = results.iterator();
        Map<String, Object> result = null;
        while (featuresIterator.hasNext()) {
                try {
                    CentralOfficeModel model = new CentralOfficeModel();
                    result = featuresIterator.next();
                    // These casts match what procesarResultado stored: boxed Long values from
                    // getLong and java.sql.Date values from getDate, which are java.util.Date
                    // instances.
                    Long id_sed = (Long) result.get(getIdSedeColumn());
                    Long id_out = (Long) result.get(getIdOrganizationalUnitColumn());
                    Long id_bui = (Long) result.get(getIdBuildingColumn());
                    Date fec = (Date) result.get(getFechaAltaColumn());
                    Date feb = (Date) result.get(getFechaBajaColumn());
                    String hor = (String) result.get(getHorarioColumn());
                    String te1 = (String) result.get(getTelefono1Column());
                    String te2 = (String) result.get(getTelefono2Column());
                    String fx1 = (String) result.get(getFax1Column());
                    String fuen = (String) result.get(getFuenteColumn());
                    String fx2 = (String) result.get(getFax2Column());
                    String obs = (String) result.get(getObservacionesColumn());
                    // Null observaciones and horario become empty strings, while null phone, fax,
                    // fuente and date values are passed on as null.
                    if(obs==null){
                    	obs = "";
                    }
                    if(hor==null){
                        hor = "";
                    }
                    model.setFax1(fx1);
                    model.setFax2(fx2);
                    model.setIdBuilding(id_bui);
                    model.setIdOrganizationalUnit(id_out);
                    model.setIdSede(id_sed);
                    model.setTelefono1(te1);
                    model.setTelefono2(te2);
                    model.setFechaBaja(feb);
                    model.setFechaAlta(fec);
                    model.setFuente(fuen);
                    model.setObservaciones(obs);
                    model.setHorario(hor);
                    models[contador] = model;
                    contador++;
                    
                } catch (Exception e) {
                	// Any exception for one map, such as a ClassCastException from a value of
                	// another type, is printed and that map is skipped.
                	e.printStackTrace();
                }
        }
        return models;
    }

   
}
