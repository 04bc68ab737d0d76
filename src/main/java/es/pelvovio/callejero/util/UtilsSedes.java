/*
 * Looks up buildings, organizational units, unit types and central offices through the query
 * facade and copies the rows into the web-service DTOs. Every method repeats the same steps: read
 * "baseDatos" from the "configuracion" bundle to pick a DBEngine, put one key in a parameter map,
 * run a Query built from a model config, and turn the rows into models with that same config's
 * generarRespuesta. getOrganitazionalUnitSimple calls getTypeOrganitazionalUnit and
 * getOrganitazionalUnitAux to fill in names, and getCentralOffice calls getBuildingSimple once per
 * office. No state is kept between calls; the bundle is read again on each one.
 */
package es.pelvovio.callejero.util;

import es.pelvovio.callejero.dto.BuildingModel;
import es.pelvovio.callejero.dto.BuildingModelWS;
import es.pelvovio.callejero.dto.CentralOfficeModel;
import es.pelvovio.callejero.dto.CentralOfficeModelWS;
import es.pelvovio.callejero.dto.OrganizationalUnitModel;
import es.pelvovio.callejero.dto.OrganizationalUnitModelWS;
import es.pelvovio.callejero.dto.TypeOfOrganizationalUnitModel;
import es.pelvovio.callejero.exception.CallejerosWSException;
import es.pelvovio.callejero.fachada.DBEngine;
import es.pelvovio.callejero.fachada.Query;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.configuracion.BuildingModelConfig;
import es.pelvovio.callejero.fachada.configuracion.CentralOfficeModelConfig;
import es.pelvovio.callejero.fachada.configuracion.OrganizationalUnitModelConfig;
import es.pelvovio.callejero.fachada.configuracion.TypeOfOrganizationalUnitModelConfig;
import es.pelvovio.callejero.service.ws.CallejeroService;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Clase de utilidad para el api /Sedes del WS de Callejeros</p>
 */

public class UtilsSedes {
	
	/**
	 * Finds a building by primary key and copies the first matching row into a BuildingModelWS;
	 * any further rows are ignored, and no row at all ends in a CallejerosWSException.
	 */
	public static BuildingModelWS getBuildingSimple(String id_build) throws RemoteException{
		DBEngine engine = null;
		Log log =   LogFactory.getLog(CallejeroService.class);
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		String tipo=bun.getString("baseDatos");
		// The match is exact and case-sensitive, so only the values "Oracle" and "Postgres" assign
		// an engine.
		if(tipo.equals("Oracle")){
			engine=DBEngine.Oracle;
		}else if (tipo.equals("Postgres")){
			engine=DBEngine.PostgreSQL;
		}
		BuildingModelConfig config = new BuildingModelConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results=null;
		params.put("pk", id_build);
		BuildingModel aux = new BuildingModel();
		BuildingModelWS build = new BuildingModelWS();
		Request req = new Request(params);
		// The same config object builds the query and then maps its rows, so both steps agree on
		// which columns are read.
		Query query = Query.newQuery(engine, config);
		results=query.runQuery(req);
		BuildingModel []t=config.generarRespuesta(results);
		if(t.length>0){
			aux=t[0];
			build.setCoord_x(aux.getCoordX());
			build.setCoord_y(aux.getCoordY());
			// Some DTO fields take differently named model values: distrito comes from the postal
			// district and nombre_via from getVia.
			build.setDistrito(aux.getDistritoPostal());
			build.setId_edificio(aux.getIdEdificio());
			build.setMunicipio(aux.getMunicipio());
			build.setNombre_via(aux.getVia());
			build.setNum_portal(aux.getNumPortal());
			build.setProvincia(aux.getProvincia());
			build.setTipo_via(aux.getTipoVia());
		}else{
			log.error("El servicio getBuilding no se encuentra disponible");
			throw new CallejerosWSException("El servicio getBuilding no se encuentra disponible");
		}
		return build;
	}
	
	/**
	 * Devuelve los datos filtrados por iduni
	 * @param iduni
	 * @return
	 * @throws RemoteException
	 */
	public static OrganizationalUnitModel getOrganitazionalUnitAux(String iduni) throws RemoteException{
		// Returns the raw OrganizationalUnitModel instead of a DTO, and
		// getOrganitazionalUnitSimple uses it to get a parent unit's name.
		DBEngine engine = null;
		Log log =   LogFactory.getLog(CallejeroService.class);
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		String tipo=bun.getString("baseDatos");
		if(tipo.equals("Oracle")){
			engine=DBEngine.Oracle;
		}else if (tipo.equals("Postgres")){
			engine=DBEngine.PostgreSQL;
		}
		OrganizationalUnitModelConfig config = new OrganizationalUnitModelConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results=null;
		// The unit id goes in under the key "letra"; getOrganitazionalUnitSimple and
		// getCentralOffice pass their ids under the same key.
		params.put("letra", iduni);
		OrganizationalUnitModel aux = new OrganizationalUnitModel();
		Request req = new Request(params);
		Query query = Query.newQuery(engine, config);
		results=query.runQuery(req);
		OrganizationalUnitModel []t=config.generarRespuesta(results);
		if(t.length>0){
			aux=t[0];
		}else{
			log.error("El servicio getOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getOrganitazionalUnit no se encuentra disponible");
		}
		return aux;
	}

	/**
	 * Builds an OrganizationalUnitModelWS from the first matching unit, replacing the type and
	 * parent ids with names that come from two further lookups.
	 */
	public static OrganizationalUnitModelWS getOrganitazionalUnitSimple(String iduni) throws RemoteException{
		DBEngine engine = null;
		Log log =   LogFactory.getLog(CallejeroService.class);
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		String tip=bun.getString("baseDatos");
		if(tip.equals("Oracle")){
			engine=DBEngine.Oracle;
		}else if (tip.equals("Postgres")){
			engine=DBEngine.PostgreSQL;
		}
		OrganizationalUnitModelConfig config = new OrganizationalUnitModelConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results=null;
		params.put("letra", iduni);
		OrganizationalUnitModelWS org1 = new OrganizationalUnitModelWS();
		OrganizationalUnitModel aux = new OrganizationalUnitModel();
		Request req = new Request(params);
		Query query = Query.newQuery(engine, config);
		results=query.runQuery(req);
		OrganizationalUnitModel []t=config.generarRespuesta(results);
		if(t.length>0){
			aux=t[0];
			// An id of 0 means there is no type or parent, so the extra query is skipped and the
			// name stays as the row left it.
			if(aux.getIdTipoUnidad()!=0){
				// Only the first type returned is used. If the type lookup finds nothing, its
				// exception propagates and this call fails too.
				String tipo= UtilsSedes.getTypeOrganitazionalUnit(aux.getIdTipoUnidad().toString())[0].getTipo();
				aux.setTipoUnidad(tipo);
			}
			// For example, a unit with idPadre 12 runs getOrganitazionalUnitAux("12") and stores
			// that unit's nombre as padre. A missing parent row throws, and no DTO is returned.
			if(aux.getIdPadre()!=0){
				String padre = UtilsSedes.getOrganitazionalUnitAux(aux.getIdPadre().toString()).getNombre();
				aux.setPadre(padre);
			}
			org1.setId_padre(aux.getIdPadre());
			org1.setId_tipo(aux.getIdTipoUnidad());
			org1.setId_unidad(aux.getIdUnidad());
			org1.setPadre(aux.getPadre());
			org1.setTipo(aux.getTipoUnidad());
			org1.setNombre(aux.getNombre());
		}else{
			log.error("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
		}
		return org1;
	}

	/**
	 * Returns the whole array of matches, not just the first, with the type id passed under the
	 * key "name". An empty result throws, so callers can index [0] directly.
	 */
	public static TypeOfOrganizationalUnitModel[] getTypeOrganitazionalUnit(String id_tipo) throws RemoteException{
		DBEngine engine = null;
		Log log =   LogFactory.getLog(CallejeroService.class);
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		String tip=bun.getString("baseDatos");
		if(tip.equals("Oracle")){
			engine=DBEngine.Oracle;
		}else if (tip.equals("Postgres")){
			engine=DBEngine.PostgreSQL;
		}
		TypeOfOrganizationalUnitModelConfig config = new TypeOfOrganizationalUnitModelConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results=null;
		params.put("name", id_tipo);
		Request req = new Request(params);
		Query query = Query.newQuery(engine, config);
		results=query.runQuery(req);
		TypeOfOrganizationalUnitModel []t=config.generarRespuesta(results);
		if(t.length>0){
			
		}else{
			log.error("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
		}
		return t;
	}

	/**
	 * Lists the offices of one organizational unit, each with its building fetched by
	 * getBuildingSimple. With three offices this makes one office query plus three building
	 * queries. When there are no offices an empty array is returned.
	 */
	public static  CentralOfficeModelWS[] getCentralOffice(String id_unidad) throws RemoteException{
		DBEngine engine = null;
		Log log =   LogFactory.getLog(CallejeroService.class);
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		String tip=bun.getString("baseDatos");
		if(tip.equals("Oracle")){
			engine=DBEngine.Oracle;
		}else if (tip.equals("Postgres")){
			engine=DBEngine.PostgreSQL;
		}
		int contador=0;
		CentralOfficeModelConfig config = new CentralOfficeModelConfig();
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results=null;
		params.put("letra", id_unidad);
		Request req = new Request(params);
		Query query = Query.newQuery(engine, config);
		results=query.runQuery(req);
		CentralOfficeModel []t=config.generarRespuesta(results);
		// The result array has exactly one slot per office, and contador fills the slots in the
		// order generarRespuesta returned the offices.
		CentralOfficeModelWS ret[] = new  CentralOfficeModelWS[t.length];
		if(t.length>=0){
			for(CentralOfficeModel o : t){
				CentralOfficeModelWS sed = new CentralOfficeModelWS();
				sed.setId_edificio(o.getIdBuilding());
				sed.setId_sede(o.getIdSede());
				sed.setId_unidad(o.getIdOrganizationalUnit());
				sed.setFechaAlta(o.getFechaAlta());
				sed.setHorario(o.getHorario());
				sed.setObservaciones(o.getObservaciones());
				// If any office's building has no row, getBuildingSimple throws, and the whole
				// list is lost rather than just that entry.
				sed.setBuilding(UtilsSedes.getBuildingSimple(o.getIdBuilding().toString()));
				ret[contador]=sed;
				contador++;
			}
			
		}else{
			log.error("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
		}
		return ret;
	}
	
}
