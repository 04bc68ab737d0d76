/*
 * Street-directory web-service facade over a database chosen at construction. Most public methods
 * follow one pattern: put search values in a parameter map, wrap it in a Request, run a Query
 * built from the engine and a config object, and turn the rows into DTO arrays. geocoder is the
 * core path: it cleans the input, splits the portal number, classifies the type as street or road,
 * checks the locality code, then searches sections, portals or kilometre points (with a
 * letter-pair similarity fallback) and renders XML through XMLResponse. geocoderList and
 * geocoderMunProv parse that XML into objects, and the organisational-unit methods build unit and
 * office trees through UtilsSedes and recursion. The only shared state is engine, set once by the
 * constructor.
 */
package es.pelvovio.callejero.service.ws;

import com.fenvoza.sig.util.Operations;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import es.pelvovio.callejero.dto.Address;
import es.pelvovio.callejero.dto.BuildingModel;
import es.pelvovio.callejero.dto.CentralOfficeModel;
import es.pelvovio.callejero.dto.CentralOfficeModelWS;
import es.pelvovio.callejero.dto.GeocoderCallejero;
import es.pelvovio.callejero.dto.GeocoderResult;
import es.pelvovio.callejero.dto.Municipio;
import es.pelvovio.callejero.dto.NucleoCallejero;
import es.pelvovio.callejero.dto.NucleoPoblacion;
import es.pelvovio.callejero.dto.OrganizationalUnitModel;
import es.pelvovio.callejero.dto.OrganizationalUnitModelWS;
import es.pelvovio.callejero.dto.Province;
import es.pelvovio.callejero.dto.PuntoKilometrico;
import es.pelvovio.callejero.dto.Sede;
import es.pelvovio.callejero.dto.Servicio;
import es.pelvovio.callejero.dto.TipoCarretera;
import es.pelvovio.callejero.dto.TipoServicio;
import es.pelvovio.callejero.dto.TipoVia;
import es.pelvovio.callejero.dto.TypeOfOrganizationalUnitModel;
import es.pelvovio.callejero.dto.Version;
import es.pelvovio.callejero.exception.CallejerosWSException;
import es.pelvovio.callejero.fachada.DBEngine;
import es.pelvovio.callejero.fachada.GeocoderService;
import es.pelvovio.callejero.fachada.NoMatchKeys;
import es.pelvovio.callejero.fachada.Normalization;
import es.pelvovio.callejero.fachada.Query;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.RequestKeys;
import es.pelvovio.callejero.fachada.SplitString;
import es.pelvovio.callejero.fachada.XMLResponse;
import es.pelvovio.callejero.fachada.configuracion.AutocompleteConfig;
import es.pelvovio.callejero.fachada.configuracion.BuildingModelConfig;
import es.pelvovio.callejero.fachada.configuracion.CentralOfficeModelConfig;
import es.pelvovio.callejero.fachada.configuracion.CodIneConfig;
import es.pelvovio.callejero.fachada.configuracion.IConfig;
import es.pelvovio.callejero.fachada.configuracion.MunicipioConfig;
import es.pelvovio.callejero.fachada.configuracion.NombresCarreterasConfig;
import es.pelvovio.callejero.fachada.configuracion.NucleoPoblacionConfig;
import es.pelvovio.callejero.fachada.configuracion.OrganizationalUnitModelConfig;
import es.pelvovio.callejero.fachada.configuracion.PortalesViaConfig;
import es.pelvovio.callejero.fachada.configuracion.ProvinceConfig;
import es.pelvovio.callejero.fachada.configuracion.PuntoKilometricoConfig;
import es.pelvovio.callejero.fachada.configuracion.ServicioConfig;
import es.pelvovio.callejero.fachada.configuracion.TipoCarreteraConfig;
import es.pelvovio.callejero.fachada.configuracion.TipoServicioConfig;
import es.pelvovio.callejero.fachada.configuracion.TipoViaConfig;
import es.pelvovio.callejero.fachada.configuracion.TramoCarreteraKilometroConfig;
import es.pelvovio.callejero.fachada.configuracion.TramoViaConfig;
import es.pelvovio.callejero.fachada.configuracion.TypeOfOrganizationalUnitModelConfig;
import es.pelvovio.callejero.fachada.configuracion.ViaConfig;
import es.pelvovio.callejero.util.LetterPairSimilarity;
import es.pelvovio.callejero.util.UtilBusqueda;
import es.pelvovio.callejero.util.Utils;
import es.pelvovio.callejero.util.UtilsSedes;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opengis.feature.simple.SimpleFeature;

public class CallejeroService {

	/**
	 * Shared by every instance; most service errors are logged here before a CallejerosWSException
	 * is thrown.
	 */
	static final Log log = LogFactory.getLog(CallejeroService.class);
	/**
	 * Passed to every Query.newQuery and to the normalizer. It stays null when the bundle value is
	 * neither "Oracle" nor "Postgres", and that exact case is required.
	 */
	public DBEngine engine = null;
	/**
	 * Reads the "baseDatos" key of the "configuracion" bundle. A missing bundle or key makes
	 * ResourceBundle throw MissingResourceException, so the service cannot be built.
	 */
	public CallejeroService() {
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		String tipo = bun.getString("baseDatos");
		if (tipo.equals("Oracle")) {
			engine = DBEngine.Oracle;
		} else if (tipo.equals("Postgres")) {
			engine = DBEngine.PostgreSQL;
		}
	}
	
	/**
	 * Lists the municipalities of one province. codprov must have exactly two characters: any
	 * other length is logged and thrown as a service error before a query runs, and a null code
	 * fails on length().
	 */
	public Municipio[] obtenerMunicipios(String codprov) throws RemoteException {
		
		IConfig config = new MunicipioConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		if (codprov.length()==2){  
			params.put("province", codprov);
			Request req = new Request(params);
			
			Query query = Query.newQuery(engine, config);
			results = query.runQuery(req);
			
			// The cast is needed because config is held as IConfig, and only MunicipioConfig
			// offers the typed generarRespuesta used here.
			Municipio[] m = ((MunicipioConfig) config).generarRespuesta(results); 
			if (m.length >= 0)
				return m;
			else {
				log.error("El servicio obtener municipios no se encuentra disponible");
				throw new CallejerosWSException("El servicio obtener municipios no se encuentra disponible");
			}
		}else{
			log.error("El servicio obtener municipios no se encuentra disponible, error en el codigo de provincia proporcionado");
			throw new CallejerosWSException("El servicio obtener municipios no se encuentra disponible, error en el codigo de provincia proporcionado");
		}
	}
		
	/**
	 * Runs the service-type query with an empty parameter map, so no filter value from the caller
	 * reaches it.
	 */
	public TipoServicio[] obtenerTiposServicios() throws RemoteException {

		TipoServicioConfig config = new TipoServicioConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		TipoServicio[] tiposServicio = config.generarRespuesta(results); 
		if (tiposServicio.length >= 0)
			return tiposServicio;
		else {
			log.error("El servicio obtener tipos de servicios no se encuentra disponible");
			throw new CallejerosWSException("El servicio obtener tipos de servicios no se encuentra disponible");
		}
		
	}
	
	/**
	 * Searches population centres by name, paged. Pages count from 1: the row offset is
	 * cantidadRegistros * (pagina - 1), so 10 rows per page and page 3 give offset 20.
	 */
	public NucleoPoblacion[] localizarNucleos(String cadenaBusqueda,int cantidadRegistros, int pagina,  int total) throws RemoteException {
		
		NucleoPoblacionConfig config = new NucleoPoblacionConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		int numero = ((cantidadRegistros * pagina) - cantidadRegistros);
		
		params.put("name", cadenaBusqueda);
		// total == -1 turns paging off: neither "limite" nor "number" is sent, so the offset
		// computed above is ignored.
		if (total!=-1) {
			params.put("limite", cantidadRegistros);
			params.put("number", numero);
		}
		Request req = new Request(params);
		
		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
		//fin request
			
	
		NucleoPoblacion[] nucleosPoblacion = config.generarRespuesta(results); 
		if (nucleosPoblacion.length >= 0)
			return nucleosPoblacion;
		else {
			log.error("El servicio localizar nucleos no se encuentra disponible");
			throw new CallejerosWSException("El servicio localizador nucleos no se encuentra disponible");
		}
		
	}

	/**
	 * Searches services of one type in an area given as an INE-style code. A non-empty codine
	 * always wins over codProv; codProv is read only when codine is exactly "". Both must be
	 * non-null, because compareTo is called on them.
	 */
	public Servicio[] localizarServicios(String codine,
		String codTipoServicio, String codProv,int cantidadRegistros, int pagina,int total) throws RemoteException {
		
		ServicioConfig config = new ServicioConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		int numero = ((cantidadRegistros * pagina) - cantidadRegistros);
		
		params.put("name", codTipoServicio);
		// The code length picks the filter: 5 characters is a municipality ("locality"), 2 a
		// province, and 4 a municipality missing its leading zero, so "4091" is sent as "04091".
		// Any other length adds no area filter at all.
		if (codine.compareTo("")!=0) {
			if (codine.length()==5){
				params.put("locality", codine);
			}else if(codine.length()==2){
				params.put("province", codine);
			}else if (codine.length()==4){
				params.put("locality", "0"+codine);
			}	
		} else if (codProv.compareTo("")!=0){
			if (codProv.length()==5){
				params.put("locality", codProv);
			}else if(codProv.length()==2){
				params.put("province", codProv);
			}else if (codProv.length()==4){
				params.put("locality", "0"+codProv);
			}
		}
		if (total!=-1) {
			params.put("limite", cantidadRegistros);
			params.put("number", numero);
		}
		Request req = new Request(params);
		
		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
		//fin request
			
	
		Servicio[] servicio = config.generarRespuesta(results); 
		if (servicio.length >= 0)
			return servicio;
		else {
			log.error("El servicio localizar servicios no se encuentra disponible");
			throw new CallejerosWSException("El servicio localizador servicios no se encuentra disponible");
		}
		
	}
	
	/**
	 * Searches road kilometre points by road name. Paging follows localizarNucleos: offset
	 * cantidadRegistros * (pagina - 1), and none at all when total is -1.
	 */
	public PuntoKilometrico[] localizarCarreteras(String cadenaBusqueda,
			String pK,int cantidadRegistros, int pagina,int total) throws RemoteException {

		PuntoKilometricoConfig config = new PuntoKilometricoConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		int numero = ((cantidadRegistros * pagina) - cantidadRegistros);
		
		params.put("name", cadenaBusqueda);
		// Without a kilometre point, "minpk" is sent with an empty value. Otherwise pK must be an
		// integer string, as it goes through Integer.valueOf.
		if(pK.compareTo("")==0){
			params.put("minpk", pK);	
		}else{
			params.put("pk", Integer.valueOf(pK));
		}
		if (total!=-1){
			params.put("limite", cantidadRegistros);
			params.put("number", numero);
		}
		Request req = new Request(params);
		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
		PuntoKilometrico[] puntoKilometrico = config.generarRespuesta(results); 
		
		// An empty first search with a kilometre given triggers a second search: "pk" is dropped
		// and "maxpk" is set to "0" on the same map, so the name and paging filters are kept.
		if (puntoKilometrico.length > 0)
			return puntoKilometrico;
		else if(pK.compareTo("")!=0){
			params.remove("pk");
			params.put("maxpk","0");
			req= new Request(params);
			query = Query.newQuery(engine, config);
			results=query.runQuery(req);
			puntoKilometrico=config.generarRespuesta(results); 
			
			if (puntoKilometrico.length >= 0)
				return puntoKilometrico;
			else{
				log.error("El servicio localizar carreteras no se encuentra disponible");
				throw new CallejerosWSException("El servicio localizador carreteras no se encuentra disponible");
			}
		}else{
			// Reached only when the first search found nothing and no kilometre was given, so the
			// empty array is returned.
			if (puntoKilometrico.length == 0)
				return puntoKilometrico;
			else {
				log.error("El servicio localizar carreteras no se encuentra disponible");
				throw new CallejerosWSException("El servicio localizador carreteras no se encuentra disponible");
			}
		}
		
	}

	
	/**
	 * Geocodes a street address into a one-element array holding an XML string: results, or a
	 * NoMatch element whose key says why. A null or empty street name or locality stops at once
	 * with NoMatch_params. streetnumber and streettype must be non-null, since they are
	 * upper-cased below.
	 */
	public String[] geocoder(String streetname, String streetnumber, String streettype, String locality) throws RemoteException {

		String[] s = new String[0];		

		//Si es null devolvemos NoMatch
		if (streetname == null || streetname.equals("") || locality == null || locality.equals("")) {
			s = new String[1];
			s[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NoMatch>" + NoMatchKeys.NoMatch_params.nombre() + " </NoMatch>";
		} else {
		
			// The pattern removes these SQL words when a space or non-word character stands before
			// them and a space after, plus the comment markers and the characters % * ; < > ' =.
			// For example "ALTO AND BAJO" becomes "ALTOBAJO", as the spaces are removed with the
			// word.
			String prohibidos = "\\WSELECT\\s|\\WDROP\\s|\\sFROM\\s|\\sWHERE\\s|\\sAND\\s|\\sOR\\s|\\sLIKE\\s|--|%|\\*|;|<|>|'|/\\*|\\*/|="; 
			
			// The input is upper-cased before matching because the word alternatives in the
			// pattern are written in capitals only.
			streetname = streetname.toUpperCase().replaceAll(prohibidos, "");
			streetnumber = streetnumber.toUpperCase().replaceAll(prohibidos, "");
			streettype = streettype.toUpperCase().replaceAll(prohibidos, "");
			locality = locality.toUpperCase().replaceAll(prohibidos, "");
	
			IConfig config = null;
	
			PortalesViaConfig configExactName = null;
			List<Map<String, Object>> results = new LinkedList<Map<String, Object>>();
			List<Map<String, Object>> resultsTramos = new LinkedList<Map<String, Object>>();
	
			Map<String, Object> params = new HashMap<String, Object>();
	
			String letras = "";
			String numero = "";
			
			Request req = null;
			Query query = null;
			
			boolean esCarretera = false;
			boolean esNumeroDecimal = false;
			
			boolean hayMunicipio = false;
			boolean hayProvincia = false;
	
			// Stripping can empty a name that passed the first check (for example "'''" becomes
			// ""), so it is tested again; with an empty name no search key is set and the later
			// paths report NoMatch.
			if (!streetname.equals("")) {
				params.put("name", streetname);
	
				if (!streetnumber.equals("")) {
					// "S/N", in any case, is searched as portal "999999" and carries no letters.
					if (streetnumber.equalsIgnoreCase("S/N")){
						numero="999999";
					}
					else{
						// separa la parte numerica de las letras del portal
						char[] cadena = streetnumber.toCharArray();
						// Splits the portal into number and letters. Digits, ',' and '.' go to
						// numero until the first other character; a '-' counts as numeric only at
						// index 0; whitespace is dropped. After the first letter, everything,
						// digits included, goes to letras. So "12 B" gives "12" and "B", "12B3"
						// gives "12" and "B3", and "3,5" gives "3.5".
						boolean cambio = false;
						for (int i = 0; i < streetnumber.length(); i++) {
							char c = cadena[i];
							if (!cambio && (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5'
										|| c == '6'|| c == '7' || c == '8' || c == '9'|| c == ',' || c == '.')) {
								numero += c; 
							} else if(c=='-' && i==0){
								numero += c;
							} else if(!Character.isWhitespace(c)) {
								letras += c;
								cambio = true;
							}
						}
						// The comma becomes a dot so that Double.parseDouble, here and in
						// obtenerPortaloPuntoKm, accepts a decimal comma such as "3,5".
						numero = numero.replace(',', '.');
					}
					if (!letras.equals(""))
						params.put("letra", letras);
					if (!numero.equals("")) {
						if (numero.contains(".")) {
							esNumeroDecimal = true;
						}
						// The portal key holds the number truncated to an int, so "12.7" searches
						// portal 12. The full string in numero is kept for the nearest-match and
						// kilometre interpolation steps.
						params.put("portal", (int) Double.parseDouble(numero));
					}
				}
	
				if (!streettype.equals("")){
					params.put("typeStreet", streettype.toUpperCase());
					
					
					//comprobamos el tipo via	
					TipoVia[] busquedaTiposVias = comprobarTipoVia(streettype);
					int i = 0;
					boolean encontrado = false;
					while( i < busquedaTiposVias.length && !encontrado){
						String nombre = busquedaTiposVias[i].getNombre();
						if(nombre.equals(streettype.toUpperCase())){
							encontrado=true;
						}else{	
							i++;
						}						
					}
					
					// A value that is not a street type is tried as a road type. A single
					// road-type result is accepted even without an exact match, and its name
					// replaces streettype. With several results, one must match exactly.
					// "typeStreet" in params keeps the value stored above.
					if(!encontrado){
						//hay que comprobar si es una carretera
						TipoCarretera[] busquedaTiposCarreteras = comprobarTipoCarretera(streettype);
						i=0;
						encontrado = false;
						if (busquedaTiposCarreteras.length == 1) {
							encontrado = true;
							streettype = busquedaTiposCarreteras[0].getNombre();
						} else {
							while (i < busquedaTiposCarreteras.length && !encontrado) {
								String nombre = busquedaTiposCarreteras[i].getNombre();
								if (nombre.equals(streettype.toUpperCase())) {
									encontrado = true;
								} else {
									i++;
								}
							}
						}
						
						if(encontrado){
							esCarretera=true;
						}						
					}
				}
	
				// The locality code is checked against the municipality table before use. A
				// 5-character code that matches sets hayMunicipio and the "locality" key; for
				// roads, the province of that municipality is also added and hayProvincia set.
				if (locality.length() == 5) {
					//comprobar si existe municipio 
					Municipio[] busquedaCodIne = comprobarCodIne(locality);
					int i = 0;
					String province = "";
					while (i < busquedaCodIne.length && !hayMunicipio) {
						String localidad = busquedaCodIne[i].getIdMunicipio();
						if (localidad.equals(locality)) {
							hayMunicipio = true;
							province = busquedaCodIne[i].getIdProvincia();
						} else {
							i++;
						}
					}
	
	
					if (hayMunicipio)
						params.put("locality", locality);
	
					if (esCarretera && !province.equals("")) {
						params.put("province", province);
						hayProvincia=true;
					}
				} else if (locality.length() == 2 && esCarretera) {
					Municipio[] busquedaCodIne = comprobarCodIne(locality);
					int i = 0;
					while (i < busquedaCodIne.length && !hayProvincia) {
						String provincia = busquedaCodIne[i].getIdProvincia();
						if (provincia.equals(locality)) {
							hayProvincia = true;
						} else {
							i++;
						}
					}
	
					if (hayProvincia) {
						params.put("province", locality);
					}
				} else if (locality.length() == 4) {
					Municipio[] busquedaCodIne = comprobarCodIne("0" + locality);
					int i = 0;
					String province = "";
					while (i < busquedaCodIne.length && !hayMunicipio) {
						String localidad = busquedaCodIne[i].getIdMunicipio();
						if (localidad.equals("0" + locality)) {
							hayMunicipio = true;
							province = busquedaCodIne[i].getIdProvincia();
						} else {
							i++;
						}
					}
	
					if (hayMunicipio) {
						params.put("locality", "0" + locality);
					}
	
					if (esCarretera && !province.equals("")) {
						params.put("province", province);
					}
				}
			}
			
			
			// tvConfig stays null unless the street path below runs; the output step uses it to
			// know that street results have to be rendered.
			TramoViaConfig tvConfig = null;
			// The street path needs a name, a municipality confirmed above and a type that was not
			// classed as a road.
			if (!streetname.equals("") && hayMunicipio && !esCarretera) {
				List<Map<String, Object>> resultsTV = new LinkedList<Map<String, Object>>();
				tvConfig = new TramoViaConfig();
				// A non-exact section search by municipality and name comes first; each section
				// found is then searched exactly for its portals.
				tvConfig.setExactSearch(false);
				Query queryTV = Query.newQuery(engine, tvConfig);

				Map<String, Object> paramTV = new HashMap<String, Object>();
				paramTV.put(RequestKeys.Locality.nombre(), params.get(RequestKeys.Locality.nombre()));
				paramTV.put(RequestKeys.Name.nombre(), params.get(RequestKeys.Name.nombre()));

				Request reqSPortal = new Request(paramTV);
				resultsTV = queryTV.runQuery(reqSPortal);

				// Each distinct street code (xvia) is processed once, tracked by the xvias list.
				// Its portals are searched with the number removed, so every portal of that street
				// returns; searchPortal then keeps the closest per street. A street with no
				// portals is kept as a section row in resultsTramos.
				if (!resultsTV.isEmpty()) {
					List<String> xvias = new LinkedList<String>();
					for(Map<String, Object> via : resultsTV) {
						String xvia = (String) via.get(tvConfig.getXViaColumn());
						if (!xvias.contains(xvia)) {						
							List<Map<String, Object>> resultsPV = new LinkedList<Map<String, Object>>();
							PortalesViaConfig pvConfig = new PortalesViaConfig();
							pvConfig.setExactSearch(true);
							Query queryPV = Query.newQuery(engine, pvConfig);
								
							Map<String, Object> paramExactSearch = new HashMap<String, Object>();
							paramExactSearch.putAll(params);
							// The exact search takes the street name from the section row, read
							// under the portal config's street-name column, and the street code
							// under the NumeroVia key.
							paramExactSearch.put(RequestKeys.Name.nombre(), via.get(pvConfig.getStreetNameColumn()));
							paramExactSearch.put(RequestKeys.NumeroVia.nombre(), xvia);
							paramExactSearch.remove("portal"); // qu ya lo ha buscado!
							
							Request reqExactSearch = new Request(paramExactSearch);
							resultsPV = queryPV.runQuery(reqExactSearch);
							if (!resultsPV.isEmpty()) {
								//1b Buscar Portal
								searchPortal(resultsPV,pvConfig,numero);
								results.addAll(resultsPV);
								resultsPV.clear();
							} else{
								resultsTramos.add(via);
							}
							xvias.add(xvia);
						}
					}
				} else {
					//nolocalizado
					// 1 Algoritmo de distancia
					List<Map<String, Object>> listaMejores = similarityAlgorithm(esCarretera,params,query,streetname);
					if (listaMejores != null && !listaMejores.isEmpty()) {
						for (Map<String, Object> mejor : listaMejores) {
							List<Map<String, Object>> resultsPV = new LinkedList<Map<String, Object>>();
							PortalesViaConfig pvConfig = new PortalesViaConfig(); 
							pvConfig.setExactSearch(true);
							Map<String, Object> paramExactSearch = new HashMap<String, Object>();
							paramExactSearch.putAll(params);
							// The candidate's normalised name replaces the typed name, so a
							// misspelt "MAIOR" can still find portals under the best-scoring
							// stored name.
							paramExactSearch.put(RequestKeys.Name.nombre(), mejor.get("nombre_norm"));
							paramExactSearch.remove("portal"); // qu ya lo ha buscado!
							Request reqExactSearch = new Request(paramExactSearch);
							Query querypv = Query.newQuery(engine, pvConfig);
							resultsPV = querypv.runQuery(reqExactSearch);
							if (!resultsPV.isEmpty()) {
								//1b Buscar Portal
								searchPortal(resultsPV,pvConfig,numero);
								results.addAll(resultsPV);
							} else {
								// A candidate with no portals is kept as a section.
								resultsTramos.add(mejor);
							}
						}
					}
				}
			}else {
	
								
				// caso de puntos kilometricos de carreteras
				if (esCarretera && (hayMunicipio || hayProvincia)) { 
					// Road path: the kilometre point is searched with all parameters, the
					// truncated portal acting as the kilometre.
					config = new TramoCarreteraKilometroConfig(); 
					query = Query.newQuery(engine, config);
					
					req = new Request(params);
					
					results = query.runQuery(req);
					
					// When the exact kilometre is absent, every kilometre point of the matching
					// roads is fetched without "portal", grouped by road name, and the closest row
					// per road is chosen by obtenerPortaloPuntoKm with the full number string.
					if (results == null || results.isEmpty()) {
						/*	buscamos sin el punto kilometrico */
						IConfig configNumeros = new TramoCarreteraKilometroConfig();
						Map<String, Object> paramsNumeros = new HashMap<String, Object>();
						paramsNumeros.putAll(params);
						paramsNumeros.remove("portal");
						Request reqNumeros = new Request(paramsNumeros);
						Query queryNumeros = Query.newQuery(engine,configNumeros);
						List<Map<String, Object>> resultsNumeros = queryNumeros.runQuery(reqNumeros);
						((TramoCarreteraKilometroConfig)config).setGeometria(((TramoCarreteraKilometroConfig)configNumeros).getGeometria());
						if (!resultsNumeros.isEmpty()) {
							String key = ((TramoCarreteraKilometroConfig)configNumeros).getPkColumn();
							// Rows are grouped per road name in a HashMap, so the order of roads
							// in the final results is not the query order.
							Map carreteras =new HashMap();
							
							for (Map<String, Object> m : resultsNumeros) {
								String nameColumn =(String)m.get(((TramoCarreteraKilometroConfig)configNumeros).getCarreteraColumn());
								List lista = (List)carreteras.get(nameColumn);
								if (lista!=null){
									lista.add(m);
								}else{
									lista = new ArrayList();
									lista.add(m);
								}
								carreteras.put(nameColumn, lista);
							}
							Set keyCarreteras = carreteras.keySet();
							Iterator itKV = keyCarreteras.iterator();
							// results is refilled with one row per road; the grouped lists still
							// hold every row, so clearing it first loses nothing.
							results.clear();
							while(itKV.hasNext()){
								key = ((TramoCarreteraKilometroConfig)configNumeros).getPkColumn();
								
								List  puntosKms = (List)carreteras.get(itKV.next());
								if (puntosKms != null && puntosKms.size() > 0) {											
									Map<String, Object> mejor = obtenerPortaloPuntoKm(numero, key, puntosKms,configNumeros);
									results.add(mejor);
								}
							}
						}
					}
				}
	
				// && binds tighter than ||: this is a street with no confirmed municipality, or a
				// road with no confirmed province. When a road searched with a 4-character code
				// set config above, the output step below still replaces this answer.
				if (!hayMunicipio && !esCarretera || (!hayProvincia && esCarretera)) {
					s = new String[1];
					s[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NoMatch>" + NoMatchKeys.NoMatch_locality.nombre() + "</NoMatch>";
				} 
			}
		
			try {
				XMLResponse generadorResultXml = new XMLResponse();
				// The number is stored under the enum constant's own name() here, not under
				// nombre() as the other keys are.
				params.put(RequestKeys.Number.name(),numero);
				req = new Request(params);
				// When neither config was set (no search ran), s keeps its value and the final
				// check below turns an empty array into NoMatch_search.
				if (tvConfig != null || config != null) {
					if (config instanceof TramoCarreteraKilometroConfig) {
						s = generadorResultXml.generate(req, results, (TramoCarreteraKilometroConfig) config);
	
					} else {
						String[] sPortal = null;
						String[] sTramos = null;
	
						// Portal rows are rendered with type "PORTAL" and section rows with
						// "SINPORTAL". When both exist, the closing tag of the first document and
						// the declaration and opening tag of the second are removed, and the two
						// strings are joined into one GeocoderResults document holding both sets.
						if (!results.isEmpty()) {
							tvConfig.setTipo("PORTAL");
							
							sPortal = generadorResultXml.generate(req, results, tvConfig);
							s = new String[1];
							s[0] = sPortal[0];
						}
	
						if (!resultsTramos.isEmpty()) {
							tvConfig.setTipo("SINPORTAL");
							sTramos = generadorResultXml.generate(req, resultsTramos, tvConfig);					
							s = new String[1];
							s[0] = sTramos[0];
						}
	
						if (!results.isEmpty() && !resultsTramos.isEmpty()) {
							sPortal[0] = sPortal[0].replace("</GeocoderResults>", "");
							sTramos[0] = sTramos[0].replace("<GeocoderResults>", "");
							sTramos[0] = sTramos[0].replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");
							s = new String[1];
							s[0] = sPortal[0].concat(sTramos[0]);
						}
	
						if (results.isEmpty() && resultsTramos.isEmpty()) {
							s = new String[1];
							s[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NoMatch>" + NoMatchKeys.NoMatch_search.nombre() + "</NoMatch>";
						}
					}
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				throw new CallejerosWSException("El servicio geocoder no se encuentra disponible");
			}
	
			// Normalises every empty outcome, including a result document holding only an empty
			// NoMatch element, to NoMatch_search. As in the first check, the key is followed by a
			// space, unlike the NoMatch strings built in between.
			if (s == null || s.length == 0 || s[0] == null || s[0].equals("") || s[0].equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GeocoderResults><NoMatch/></GeocoderResults>")) {
				s = new String[1];
				s[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NoMatch>" + NoMatchKeys.NoMatch_search.nombre() + " </NoMatch>";
			}
		}
			return s;
	}

	/**
	 * Reduces portal rows, in place, to one row per street. Rows are grouped by municipality code
	 * plus street code, concatenated as the map key, and the row whose portal number is closest to
	 * numero is kept from each group. The caller's list is cleared and refilled, and config must
	 * be a PortalesViaConfig because of the casts.
	 */
	private void searchPortal(List<Map<String, Object>> results,
			IConfig config,String numero) {
		Map vias =new HashMap();
		for (Map<String, Object> map : results) {
			String codVia =(String)map.get(((PortalesViaConfig)config).getXViaColumn());
			String codMun =(String)map.get(((PortalesViaConfig)config).getLocalityColumn());
			List listaPortales = (List)vias.get(codMun+codVia);
			if (listaPortales!=null){
				listaPortales.add(map);
			}else{
				listaPortales = new ArrayList();
				listaPortales.add(map);
			}
			vias.put(codMun+codVia, listaPortales);
		}
		Set keyVias = vias.keySet();
		Iterator itKV = keyVias.iterator();
		// Clearing the list is safe here because the grouped lists keep references to every row.
		results.clear();
		while(itKV.hasNext()){
			String key = ((PortalesViaConfig)config).getNumberPortalColumn();
			List  portales = (List)vias.get(itKV.next());
			if (portales != null && portales.size() > 0) {											
				Map<String, Object> mejor = obtenerPortaloPuntoKm(numero, key, portales,config);
				results.add(mejor);
			}
		}
	}

	/**
	 * Finds the stored names most like streetname by letter-pair similarity. Roads need "province"
	 * and are compared on "nombre"; streets need "locality" and are compared on "nombre_norm".
	 * Only scores above the "umbral" threshold count, and every row tied at the best score is
	 * kept. With a threshold of 0.5 and scores 0.6, 0.8 and 0.8, the two 0.8 rows are returned. It
	 * returns null when the needed key is absent or nothing passes the threshold.
	 */
	private List similarityAlgorithm(boolean esCarretera, Map params,
			Query query, String streetname) {
		Request reqProximidad =null;
		IConfig configProximidad = null;
		String mejorPuntuado=null;
		List l=null;
		// The threshold is read from the bundle on each call; a missing key or a non-numeric value
		// propagates out of geocoder as an exception.
		ResourceBundle bundle = ResourceBundle.getBundle("configuracion");
		String umbralS= bundle.getString("umbral");
		double umbral = Double.parseDouble(umbralS);
		if (esCarretera){
			if (params.containsKey("province")) {
				Map<String, Object> paramsForCarretera = new HashMap<String, Object>();
				paramsForCarretera.put("province",params.get("province"));
				reqProximidad = new Request(paramsForCarretera);
				configProximidad = new NombresCarreterasConfig();
			}
		} else if (params.containsKey("locality")) {
			configProximidad = new ViaConfig();
			reqProximidad = new Request(params);
		}

		if (configProximidad != null) {
			// busqueda
			List<Map<String, Object>> resultsNombres = null;
			// The query argument is replaced here, so whatever the caller passed has no effect.
			query = Query.newQuery(engine, configProximidad);
			resultsNombres = query.runQuery(reqProximidad);
			if (!resultsNombres.isEmpty()) {
				double mejorPuntuacion = 0.0;
				for (Map<String, Object> valuePair : resultsNombres) {
					String nombre = "";
					if (esCarretera) {
						nombre = (String)valuePair.get("nombre");
					} else {
						nombre = (String)valuePair.get("nombre_norm");
					}
					double puntuacion = LetterPairSimilarity.compareStrings(streetname,nombre);
					//cálculo
					if (puntuacion > mejorPuntuacion && puntuacion> umbral) {
						mejorPuntuacion = puntuacion;
						mejorPuntuado = nombre;
						l = new ArrayList();
						l.add(valuePair);
					} else if ((puntuacion == mejorPuntuacion) && puntuacion> umbral) {
						l.add(valuePair);
					} 
				}					
			}
		}
		return l;
	}
	
	/**
	 * Elige, entre los resultados, el portal o punto kilometrico mas cercano al numero pedido.
	 */
	private Map<String, Object> obtenerPortaloPuntoKm(String numero, String key,
			List<Map<String, Object>> resultsNumeros, IConfig configNumeros) {

		// numero is parsed as a double and truncated. Each row's key column must hold an integer
		// string, as Integer.parseInt reads it. Within the range of values, the nearest row wins
		// and ties keep the earlier row. For values 2, 8, 5 and target 6, the row at 5 is chosen
		// (distance 1), with minimum 2 and maximum 8.
		int numeroDeseado = 0;

		int minimo= 0;
		int maximo= 0;
		int masCercano = 0;
		
		Map<String, Object> mejorResult = null;
		Map<String, Object> menorResult = null;
		Map<String, Object> mayorResult = null;
		
		boolean comprobadoAlgunaVez = false;
		boolean esVacio=false;

		if (!numero.equals("") && numero != null) {
			numeroDeseado = (int) Double.parseDouble(numero);
		} else {
			// An empty numero marks the search as empty: the row nearest the middle of the range
			// is chosen after the scan, and -1 is only a placeholder target.
			esVacio= true;
			//sacar zona central
			numeroDeseado= -1;
		}
		

		// One pass records the minimum row, the maximum value, the closest row, and in mayorResult
		// simply the last row in list order.
		for (Map<String, Object> valuePair : resultsNumeros) {
			int auxNumber = Integer.parseInt((String)valuePair.get(key));
			
			if(!comprobadoAlgunaVez){
				minimo = auxNumber;
				maximo = auxNumber;
				masCercano = auxNumber;
				mejorResult = valuePair; 
				menorResult = valuePair; 
				mayorResult = valuePair; 
				comprobadoAlgunaVez=true;
			} else { 

				if(auxNumber < minimo){
					minimo = auxNumber;
					menorResult = valuePair; 
				}

				if(auxNumber > maximo){
					maximo= auxNumber;
				}
				mayorResult = valuePair; //kiero el ultimo
				
				if(Math.abs(numeroDeseado-auxNumber) < Math.abs(numeroDeseado-masCercano)){
					masCercano = auxNumber;
					mejorResult = valuePair;
				} 	
				

			}

		}

		// With no number, the target becomes the integer midpoint (minimo + maximo) / 2, so values
		// 2 to 9 give 5, and the first row closest to it is taken.
		if (esVacio) { //la "ampliada"
			int centroOptimo = (minimo+maximo)/2;
			masCercano= 0;
			mejorResult = null;
			comprobadoAlgunaVez=false;
			for (Map<String, Object> valuePair : resultsNumeros) {
				int auxNumber = Integer.parseInt((String)valuePair.get(key));
				if (!comprobadoAlgunaVez) {
					masCercano = auxNumber;
					mejorResult = valuePair;
					comprobadoAlgunaVez = true;
				} else if (Math.abs(centroOptimo - auxNumber) < Math.abs(centroOptimo- masCercano)) {
					masCercano = auxNumber;
					mejorResult = valuePair;
				}	
			}
		}else if (numeroDeseado<minimo) {
			// A target below every value takes the first row holding the minimum.
			mejorResult = menorResult;
		}else if (numeroDeseado>maximo){
			// A target above every value takes the last row in list order, which need not be the
			// row holding the maximum.
			mejorResult = mayorResult; 
		} else if (numero.contains(".")){ // puntoKm decimales
			// Only a target inside the range whose string contains a dot reaches this branch.
			// "12.0" has no fractional part and keeps the nearest row; "12.4" on a road config is
			// interpolated.
			double numeroDeseadoDecimal = Double.parseDouble(numero);
			double numeroDeseadoRealSinParteDecimal = numeroDeseado;
			double diferencia = numeroDeseadoDecimal - numeroDeseadoRealSinParteDecimal;
			if (diferencia!=0 && configNumeros instanceof TramoCarreteraKilometroConfig){
				TramoCarreteraKilometroConfig carreteraConfig = (TramoCarreteraKilometroConfig)configNumeros;
				//interpolar entre los mas cercanos
				int menorMasCercano = minimo;
				// Both bounds start at the range ends, so a value equal to minimo or maximo can
				// still be chosen as a neighbour.
				int mayorMasCercano = maximo;
				Map<String, Object> resultMenor = mejorResult;
				Map<String, Object> resultMayor = mejorResult;
				comprobadoAlgunaVez = false;
				// Looks for the nearest values at or below and strictly above the integer target,
				// the rows at minimo and maximo included; a side with no such value stays on
				// mejorResult. For example, values 10 to 14 and target 12.4 give lower 12 and
				// upper 13, and values 10, 11 and 13 with target 12.5 give lower 11 and upper 13.
				for (Map<String, Object> valuePair : resultsNumeros) {
					int auxNumber = Integer.parseInt((String)valuePair.get(key));
					if(auxNumber >= menorMasCercano && auxNumber <= numeroDeseado){
						menorMasCercano = auxNumber;
						resultMenor = valuePair; 
					}
					if(auxNumber <= mayorMasCercano && auxNumber > numeroDeseado){
						mayorMasCercano= auxNumber;
						resultMayor = valuePair; 
					}					
	
				}
				String claveGeom = "";
				// The geometry column depends on the config's geometry setting: the PostGIS column
				// when it is "POSTGIS", otherwise the Oracle column.
				if (carreteraConfig.getGeometria().equals("POSTGIS")) {
					claveGeom = carreteraConfig.getGeometryPostgisColumn();
				} else {
					claveGeom = carreteraConfig.getGeometryOracleColumn();
				}
	
				// The geometry value of both neighbour rows must be a JTS Point, or the cast
				// fails.
				Point punto = (Point) resultMenor.get(claveGeom);
				double[] puntoMenor = { punto.getX(), punto.getY() };
	
				punto = (Point) resultMayor.get(claveGeom);
	
				double[] puntoMayor = { punto.getX(), punto.getY() };
				// The point moves from the lower point towards the upper one by the asked kilometre's
				// share of the way between their kilometres. For example, lower 11 at (0,0) and
				// upper 13 at (300,400) put 12.4 at 70% of the way, (210,280).
				double[] direccion = { puntoMayor[0] - puntoMenor[0],puntoMayor[1] - puntoMenor[1] };
	
				// A zero distance, when both neighbours are the same row or share a position,
				// skips the interpolation and leaves the nearest row as the result.
				double longitud = Math.sqrt(direccion[0] * direccion[0] + direccion[1] * direccion[1]); 
	
				if (longitud != 0) {
					direccion[0] /= longitud;
					direccion[1] /= longitud;
					double[] puntoDeseado = new double[2];
					// avance is the distance along the segment: for lower 11, upper 13, target
					// 12.4 and segment length 500, it is 500 * 1.4 / 2 = 350.
					double pkMenor = Integer.parseInt((String) resultMenor.get(key));
					double avance = longitud * (numeroDeseadoDecimal - pkMenor) / (Integer.parseInt((String) resultMayor.get(key)) - pkMenor);
					puntoDeseado[0] = puntoMenor[0]+ direccion[0]* avance;					
					puntoDeseado[1] = puntoMenor[1]+ direccion[1] * avance;
					// The coordinates are written through the Point taken from the upper row, and
					// that Point is then stored in the lower row. The lower row, a row of the
					// caller's list, becomes the result with its kilometre column set to the
					// decimal text, such as "12.4".
					mejorResult = resultMenor; // poner punto interpolado
					punto.getCoordinate().x = puntoDeseado[0];
					punto.getCoordinate().y = puntoDeseado[1];
					mejorResult.put(claveGeom, punto);										
					mejorResult.put(carreteraConfig.getPkColumn(), Double.toString(numeroDeseadoDecimal));

				} 
			}
		} 
		return mejorResult;
	}
	/**
	 * Reads "version" and "fecha" from the "version" bundle; any failure, such as a missing key,
	 * is printed and turned into a service error.
	 */
	public Version getVersion() throws RemoteException {
		Version v = new Version();
		try {
    		ResourceBundle bun = ResourceBundle.getBundle("version");
    		String version = bun.getString("version");
    		String fecha = bun.getString("fecha");
    		v.setFecha(fecha);
    		v.setVersion(version);
    		return v;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CallejerosWSException("El servicio obtener Version de los servicios web no se encuentra disponible");
    	}
	}

	/**
	 * Runs geocoder and parses the first XML string into result objects through GeocoderService.
	 * The array sized here is only what is returned when geocoder gives an empty array.
	 */
	public GeocoderResult[] geocoderList(String streetname,
			String streetnumber, String streettype, String locality) throws RemoteException {
		
		String[] busquedaGeocoder = geocoder(streetname, streetnumber, streettype, locality);
		String xml = "";
		
		GeocoderResult[] resultado = new GeocoderResult[busquedaGeocoder.length];
		if(busquedaGeocoder.length > 0) {
			xml = busquedaGeocoder[0];
			GeocoderService geocoderService = new GeocoderService();
			resultado = geocoderService.procesaResultadoObjetos(xml);
		}

		return resultado;
	}

	/**
	 * Turns province and municipality names into a code with obtenerCodINE, then geocodes with
	 * that code. With no code, a NoMatch document is built instead and parsed in the same way as a
	 * real answer.
	 */
	public GeocoderResult[] geocoderMunProv(String streetname,
			String streetnumber, String streettype, String municipio,
			String provincia) throws RemoteException {
		
		String locality = obtenerCodINE(provincia, municipio);
		String[] busquedaGeocoder;
		
		if (locality == null || locality.equals("")){
			busquedaGeocoder = new String[1];
			String error = "No se ha podido obtener el codigoINE de los parámetros especificados.";
			
			// The message depends on which names were given: a municipality without a province
			// gets the province message, and no municipality gets NoMatch_locality. When both were
			// given but no code was found, the generic message is kept.
			if (municipio != null && !municipio.equals("")){
				if (provincia == null || provincia.equals("")){
					//municipio cogido bien pero no provincia
					error = "No se ha introducido correctamente la Provincia";
				}
			} else {
				//ambos campos mal
				error = NoMatchKeys.NoMatch_locality.nombre();
			}
				
			busquedaGeocoder[0] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NoMatch>"+error+"</NoMatch>";
		} else {		
			busquedaGeocoder = geocoder(streetname, streetnumber, streettype, locality);
		}
		
		String xml = "";
		
		GeocoderResult[] resultado = new GeocoderResult[busquedaGeocoder.length];
		if(busquedaGeocoder.length > 0) {
			xml = busquedaGeocoder[0];
			GeocoderService geocoderService = new GeocoderService();
			resultado = geocoderService.procesaResultadoObjetos(xml);
		}
		
		return resultado;
	}

	/**
	 * Looks up an INE code by name. Province and municipality together give the municipality code
	 * (flag "codinemun"); a province alone gives the province code (flag "codineprov"). A
	 * municipality alone, or no match, gives "". Both names are trimmed and must be non-null.
	 */
	public String obtenerCodINE(String provincia, String municipio)
			throws RemoteException {
		
		CodIneConfig config = new CodIneConfig();
		
		Map<String,Object> params = new HashMap<String, Object>();
		
		List<Map<String, Object>> results = null;
		String codINE = "";
		if (!provincia.equals("") && !municipio.equals("")) {
			
			params.put("name", municipio.trim());
			params.put("province", provincia.trim());
			params.put("codinemun", "1");
			
			Request req = new Request(params);
			
			Query query = Query.newQuery(engine, config);
			results = query.runQuery(req);
			
			if (results.size() != 0) { 
				Municipio m = config.generarRespuestaCodIne(results); 
				codINE = m.getIdMunicipio(); 
			} 
		} else if (!provincia.equals("")) {
			params.put("province", provincia.trim());
			params.put("codineprov", "1");
			
			Request req = new Request(params);
			
			Query query = Query.newQuery(engine, config);
			results = query.runQuery(req);
			
			if (results.size() != 0) { 
				Municipio p = config.generarRespuestaCodIne(results); 
				codINE = p.getIdProvincia(); 
			} 
		}
		return codINE;
		
	}

	/**
	 * Lists every street type; the parameter map is empty.
	 */
	public TipoVia[] obtenerTiposVia() throws RemoteException{
		
		TipoViaConfig config = new TipoViaConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		TipoVia[] t = config.generarRespuesta(results); 
		if (t.length >= 0)
			return t;
		else {
			log.error("El servicio obtenerTiposVia no se encuentra disponible");
			throw new CallejerosWSException("El servicio obtenerTiposVia no se encuentra disponible");
		}
		
	}

	/**
	 * Looks up street types matching the given text. An empty text returns an empty array without
	 * querying; geocoder then applies its own exact-name check to the rows returned.
	 */
	public TipoVia[] comprobarTipoVia(String tipoVia) throws RemoteException{
		
		TipoViaConfig config = new TipoViaConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		if (!tipoVia.equals("")){
			params.put("name", tipoVia);
			
			Request req = new Request(params);
			
			Query query = Query.newQuery(engine, config);
			results = query.runQuery(req);
				
			TipoVia[] t = config.generarRespuesta(results); 
			if (t.length >= 0)
				return t;
			else {
				log.error("El servicio comprobarTipoVia no se encuentra disponible");
				throw new CallejerosWSException("El servicio comprobarTipoVia no se encuentra disponible");
			}
		} else {
			return new TipoVia[0];
		}
		
	}

	/**
	 * Same contract as comprobarTipoVia, for road types: an empty text returns an empty array and
	 * no query runs.
	 */
	public TipoCarretera[] comprobarTipoCarretera(String tipoCarretera) throws RemoteException{
		
		TipoCarreteraConfig config = new TipoCarreteraConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		if (!tipoCarretera.equals("")){
			params.put("name", tipoCarretera);
			
			Request req = new Request(params);
			
			Query query = Query.newQuery(engine, config);
			results = query.runQuery(req);
				
			TipoCarretera[] t = config.generarRespuesta(results); 
			if (t.length >= 0) {
				return t;
			} else {
				log.error("El servicio comprobarTipoCarretera no se encuentra disponible");
				throw new CallejerosWSException("El servicio comprobarTipoCarretera no se encuentra disponible");
			}
		} else {
			return new TipoCarretera[0];
		}
		
	}

	/**
	 * Validates a code by length: 2 characters are searched as a province, 5 as a municipality,
	 * and any other length, padded 4-character codes excepted since callers pad them, throws
	 * before any query.
	 */
	public Municipio[] comprobarCodIne(String codigo) throws RemoteException{
		
		CodIneConfig config = new CodIneConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		
		List<Map<String, Object>> results = null;
		
		if (codigo.length()==2) {
			params.put("province", codigo);
		} else if(codigo.length()==5){
			params.put("locality", codigo);
		}else{
			log.error("El servicio comprobar el codigo ine no se encuentra disponible, error en el codigo de provincia o municipio proporcionado");
			throw new CallejerosWSException("El servicio comprobar el codigo ine no se encuentra disponible, error en el codigo de provincia o municipio proporcionado");
		}
		
		Request req = new Request(params);
		
		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
		
		Municipio[] m = config.generarRespuesta(results); 
		
		if (m.length >= 0) {
			return m;
		} else {
			log.error("El servicio comprobar el codigo ine no se encuentra disponible");
			throw new CallejerosWSException("El servicio comprobar el codigo ine no se encuentra disponible");
		}
	}
	

	
	/**
	 * A null string is treated as empty. The text is normalised for the configured engine, and the
	 * result is then split into the parts of an Address.
	 */
	public Address normalizar(String cadena) throws CallejerosWSException 
	{
		if (cadena == null)
			cadena = "";
		
		Normalization norm = new Normalization();
		String aux = norm.normalizador(cadena, engine, log);
		SplitString sp = new SplitString();
		Address address = sp.SplitSt(aux);
		
		return address;
	}
	
	/**
	 * Same as the one-argument form, with the caller's filters passed to the normaliser.
	 */
	public Address normalizar(String cadena, ArrayList<String> filters) throws CallejerosWSException 
	{
		if (cadena == null)
			cadena = "";
		
		Normalization norm = new Normalization();
		String aux = norm.normalizador(cadena, filters, engine, log);
		SplitString sp = new SplitString();
		Address address = sp.SplitSt(aux);
		
		return address;
	}
	
	public GeocoderResult geocoderInverso(double x, double y) throws RemoteException {
		GeocoderResult result = null;
		Map params = new HashMap();
		// The bundle is read again here, and the comparison ignores case, unlike the exact match
		// in the constructor.
		ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		try {
    		// On Oracle, the result only carries a notice in the street name. Returns null when
    		// nothing is found near the point; any exception becomes a CallejerosWSException.
    		if (bun.getString("baseDatos").equalsIgnoreCase("ORACLE")) {
    			result = new GeocoderResult();
    			result.setStreetName("Este método no se encuentra disponible para ORACLE.");
    		} else {
	    		params.put("dbtype","postgis");
	    			
				String tabla="cjro_portal";
				
				String letra_portal="letra_portal";
				String num_portal="num_portal";
				String rotulo="rotulo";
				String tipo_via="tipo_via";
				String nom_provincia="nom_provincia";
				String cod_ine_municipio="cod_ine_municipio";
				String nombre_via="nombre_via";
				
				Operations o1= new Operations(params);
				
				Coordinate [] coordinates = {new Coordinate(x,y)}; 

				CoordinateSequence coordinateSequence = new CoordinateArraySequence(coordinates); 

				// The query point is built with a default PrecisionModel and the SRID written
				// here.
				GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), 23030);
				Point center = new Point(coordinateSequence, geometryFactory);
								
				// The nearest feature is looked up in the "cjro_portal" table through
				// Operations.buffering, with the two numeric arguments given here.
				SimpleFeature nearest = o1.buffering(center, tabla, 100.0, 1E06);
	    		
				if (nearest != null) {
	    			result = new GeocoderResult();
	    			
	    			// Only the first coordinate of the feature's MultiPoint is used, rounded to
	    			// four decimals.
	    			MultiPoint mpoin = (MultiPoint)nearest.getDefaultGeometry();
					
					//Realizamos el redondeo de las coordenadas a 4 decimales
					double cordx=mpoin.getCoordinates()[0].x;
					double cordy=mpoin.getCoordinates()[0].y;

					cordx = Utils.redondea(cordx, 4);
					cordy = Utils.redondea(cordy, 4);
					
					result.setCoordinateX(cordx);
					result.setCoordinateY(cordy);
					
	    			if (nearest.getAttribute(nombre_via)!=null){
	    				result.setStreetName(nearest.getAttribute(nombre_via).toString());
	    			}
	    			if (nearest.getAttribute(letra_portal)!=null){
	    				result.setLetra(nearest.getAttribute(letra_portal).toString());
	    			}
	    			if (nearest.getAttribute(num_portal)!=null){
	    				// num_portal has to hold an integer; any other text throws, and the catch
	    				// below turns that into the service error.
	    				result.setStreetNumber(Integer.parseInt(nearest.getAttribute(num_portal).toString()));
	    			}
	    			if (nearest.getAttribute(rotulo)!=null){
	    				result.setRotulo(nearest.getAttribute(rotulo).toString());
	    			}
	    			if (nearest.getAttribute(tipo_via)!=null){
	    				result.setStreetType(nearest.getAttribute(tipo_via).toString());
	    			}
	    			if (nearest.getAttribute(cod_ine_municipio)!=null){
	    				result.setLocality(nearest.getAttribute(cod_ine_municipio).toString());
	    			}
	    			// EXACT requires the input to equal the rounded coordinates exactly; any other
	    			// distance gives NEAREST.
	    			if (x==cordx && y==cordy) {
	    				result.setMatchLevel("EXACT");
	    			} else {
	    				result.setMatchLevel("NEAREST");
	    			}
	    		}
    		}
		} catch (Exception e) {
			// The exception text goes to standard output, not to log, before the service error is
			// thrown.
			System.out.println(e.toString());
			throw new CallejerosWSException("El servicio geocoderInverso no se encuentra disponible");
		}
		
		return result;
	}
	
	/*
	 * Sede Electrónica
	 * 
	 */
	
	public TypeOfOrganizationalUnitModel[] getAllTypeOrganitazionalUnit() throws RemoteException{
		
		// Lists every organisational-unit type, with an empty parameter map.
		TypeOfOrganizationalUnitModelConfig config = new TypeOfOrganizationalUnitModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		TypeOfOrganizationalUnitModel[] t = config.generarRespuesta(results); 
		if (t.length >= 0)
			return t;
		else {
			log.error("El servicio getAllTypeOfOrganizationalUnitModel no se encuentra disponible");
			throw new CallejerosWSException("El servicio getAllTypeOfOrganizationalUnitModel no se encuentra disponible");
		}
	}
	
	/**
	 * The type id is sent under the "name" key. Callers in this class read element [0] of the
	 * result, so for them the id must match at least one row.
	 */
	public TypeOfOrganizationalUnitModel[] getTypeOrganitazionalUnit(String id_tipo) throws RemoteException{
		
		TypeOfOrganizationalUnitModelConfig config = new TypeOfOrganizationalUnitModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		params.put("name",id_tipo);
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		TypeOfOrganizationalUnitModel[] t = config.generarRespuesta(results); 
		if (t.length >= 0)
			return t;
		else {
			log.error("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getTypeOrganitazionalUnit no se encuentra disponible");
		}
	}
	
	public BuildingModel[] getBuilding(String nombre_via,String provincia,String num_portal, String tipo_via, String nombre,
			String municipio, String distrito_postal,String letra_portal) throws RemoteException{
		// Searches buildings. The street name and province are always sent, even when empty; the
		// other arguments are added only when non-empty. Each argument must be non-null because
		// equals is called on it. The portal goes under "number" and the building name under
		// "name".
		BuildingModelConfig config = new BuildingModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		params.put("name_via", nombre_via);
		params.put("provincia", provincia);
		if (!num_portal.equals(""))
			params.put("number", num_portal);
		if (!tipo_via.equals(""))
			params.put("typeStreet", tipo_via);
		if (!municipio.equals(""))
			params.put("locality", municipio);
		if (!distrito_postal.equals(""))
			params.put("codpostal", distrito_postal);
		if (!nombre.equals(""))
			params.put("name", nombre);
		if (!letra_portal.equals(""))
			params.put("letra", letra_portal);
		
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		BuildingModel[] t = config.generarRespuesta(results); 
		if (t.length >= 0)
			return t;
		else {
			log.error("El servicio getBuilding no se encuentra disponible");
			throw new CallejerosWSException("El servicio getBuilding no se encuentra disponible");
		}
	}
	
	/**
	 * Searches units by name, with optional type and parent ("children" key) filters. Each unit is
	 * enriched with its type name, parent name and first central office, then filtered by the
	 * province and municipality names of that office's building. The comparison uses equals, so
	 * case and accents must match exactly.
	 */
	public OrganizationalUnitModelWS[] getOrganitazionalUnit(String id_tipo, String nombre,String id_padre,String provincia,
			String municipio) throws RemoteException{
		
		int contador=0;
		int contadoraux=0;
		OrganizationalUnitModelConfig config = new OrganizationalUnitModelConfig(); 
		ArrayList<OrganizationalUnitModelWS> ounits = new ArrayList<OrganizationalUnitModelWS>();
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		params.put("name", nombre);
		if (!id_tipo.equals("")){
			params.put("type", id_tipo);
		}
		if (!id_padre.equals("")){
			params.put("children", id_padre);
		}
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		OrganizationalUnitModel[] t = config.generarRespuesta(results); 
		if (t.length >= 0){
			OrganizationalUnitModelWS [] ret = new OrganizationalUnitModelWS[t.length];
			CentralOfficeModelWS sede = new CentralOfficeModelWS();
			for (OrganizationalUnitModel o1:t)
			{
				OrganizationalUnitModelWS ows = new OrganizationalUnitModelWS();
				// An id of 0 skips the lookup, so the unit keeps the type or parent name that
				// generarRespuesta gave it.
				if(o1.getIdTipoUnidad().longValue()!=0L){
					String tipo = UtilsSedes.getTypeOrganitazionalUnit(o1.getIdTipoUnidad().toString())[0].getTipo();
					o1.setTipoUnidad(tipo);
				}
				if(o1.getIdPadre().longValue()!=0L){
					String padre = UtilsSedes.getOrganitazionalUnitAux(o1.getIdPadre().toString()).getNombre();
					o1.setPadre(padre);
				}
				// Each unit needs at least one central office, as element [0] is read, and the
				// office must carry a building for the filters below.
				sede = UtilsSedes.getCentralOffice(o1.getIdUnidad().toString())[0];
				ows.setSede(sede);
				ows.setId_padre(o1.getIdPadre());
				ows.setId_tipo(o1.getIdTipoUnidad());
				ows.setId_unidad(o1.getIdUnidad());
				ows.setPadre(o1.getPadre());
				ows.setTipo(o1.getTipoUnidad());
				ows.setNombre(o1.getNombre());
				ret[contador] = ows;
				contador++;
			}
			
			// The four branches cover the four combinations of empty and given province and
			// municipality; an empty value means no filter on that field.
			if (provincia.equals("") && municipio.equals("")){
				for(OrganizationalUnitModelWS o1 : ret){
					ounits.add(o1);
				}
			}else if (!provincia.equals("") && municipio.equals("")){
				for(OrganizationalUnitModelWS o1 : ret){
					if(o1.getSede().getBuilding().getProvincia().equals(provincia)){
						ounits.add(o1);
					}
				}
			}else if (provincia.equals("") && !municipio.equals("")){
				for(OrganizationalUnitModelWS o1 : ret){
					if(o1.getSede().getBuilding().getMunicipio().equals(municipio)){
						ounits.add(o1);
					}
				}
			}else if (!provincia.equals("") && !municipio.equals("")){
				for(OrganizationalUnitModelWS o1 : ret){
					if((o1.getSede().getBuilding().getMunicipio().equals(municipio) && 
					o1.getSede().getBuilding().getProvincia().equals(provincia)))
					{
						ounits.add(o1);
					}
				}
			}
			// The filtered list is copied into an array of its own size, so units filtered out
			// leave no null slots.
			OrganizationalUnitModelWS [] ou = new OrganizationalUnitModelWS[ounits.size()];
			for(OrganizationalUnitModelWS o1: ounits){
				ou[contadoraux] = o1;
				contadoraux++;
			}
		
			return ou;
		}
		else {
			log.error("El servicio getOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getOrganitazionalUnit no se encuentra disponible");
		}
	}
	
	/**
	 * Finds central offices by id (sent under "number") and builds each one with its
	 * organisational unit and building, looked up through UtilsSedes.
	 */
	public CentralOfficeModelWS getCentralOffice(String id_CentralOffice) throws RemoteException{
		
		int contador=0;
		CentralOfficeModelConfig config = new CentralOfficeModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		params.put("number", id_CentralOffice);
		
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		CentralOfficeModel[] t = config.generarRespuesta(results); 
		CentralOfficeModelWS[] ret = new CentralOfficeModelWS[t.length];
		if (t.length > 0){
			for (CentralOfficeModel o1:t)
			{
				CentralOfficeModelWS sed = new CentralOfficeModelWS();
				sed.setId_edificio(o1.getIdBuilding());
				sed.setId_sede(o1.getIdSede());
				sed.setId_unidad(o1.getIdOrganizationalUnit());
				sed.setFechaAlta(o1.getFechaAlta());
				sed.setHorario(o1.getHorario());
				sed.setObservaciones(o1.getObservaciones());
				//Edificar la sede a partir de unidad id y edificio id
				sed.setOrganizationUnit(UtilsSedes.getOrganitazionalUnitSimple(o1.getIdOrganizationalUnit().toString()));
				sed.setBuilding(UtilsSedes.getBuildingSimple(o1.getIdBuilding().toString()));
				ret[contador] = sed;
				contador++;
			}
		
			// Only the first office is returned. With no matching row, the service error is thrown.
			return ret[0];
		}
		else {
			log.error("El servicio getCentralOffice no se encuentra disponible");
			throw new CallejerosWSException("El servicio getCentralOffice no se encuentra disponible");
		}
	}
	
	/**
	 * Finds central offices by building id (sent under "pk"). Unlike getCentralOffice, the
	 * building is not filled in, and only the first office is returned; no row is a service error.
	 */
	public CentralOfficeModelWS getCentralOfficeByBuilding(String id_building) throws RemoteException{
		
		int contador=0;
		CentralOfficeModelConfig config = new CentralOfficeModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		params.put("pk", id_building);
		
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		CentralOfficeModel[] t = config.generarRespuesta(results); 
		CentralOfficeModelWS[] ret = new CentralOfficeModelWS[t.length];
		if (t.length > 0){
			for (CentralOfficeModel o1:t)
			{
				CentralOfficeModelWS sed = new CentralOfficeModelWS();
				sed.setId_edificio(o1.getIdBuilding());
				sed.setId_sede(o1.getIdSede());
				sed.setId_unidad(o1.getIdOrganizationalUnit());
				sed.setFechaAlta(o1.getFechaAlta());
				sed.setHorario(o1.getHorario());
				sed.setObservaciones(o1.getObservaciones());
				//Edificar la sede a partir de unidad id
				sed.setOrganizationUnit(UtilsSedes.getOrganitazionalUnitSimple(o1.getIdOrganizationalUnit().toString()));
				ret[contador] = sed;
				contador++;
			}
		
			return ret[0];
		}
		else {
			log.error("El servicio getCentralOfficeByBuilding no se encuentra disponible");
			throw new CallejerosWSException("El servicio getCentralOfficeByBuilding no se encuentra disponible");
		}
	}
	
	/**
	 * Returns the units returned for id_uo, each followed at once by its own descendants from a
	 * recursive call, giving a depth-first pre-order list. Recursion stops only when the query for
	 * an id returns no rows. Each unit must have a type row, since element [0] is read.
	 */
	public OrganizationalUnitModelWS[] getChildrenOrganitazionalUnit(String id_uo) throws RemoteException{
		
		int contador=0;
		OrganizationalUnitModelConfig config = new OrganizationalUnitModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		params.put("pk", id_uo);
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		OrganizationalUnitModel[] t = config.generarRespuesta(results); 
		ArrayList<OrganizationalUnitModelWS> ounits = new ArrayList<OrganizationalUnitModelWS>();
		if (t.length >= 0){
			for (OrganizationalUnitModel o1:t)
			{
				OrganizationalUnitModelWS ouw = new OrganizationalUnitModelWS();
				String tipo = getTypeOrganitazionalUnit(o1.getIdTipoUnidad().toString())[0].getTipo();
				o1.setTipoUnidad(tipo);
				String padre = UtilsSedes.getOrganitazionalUnitAux(o1.getIdPadre().toString()).getNombre();
				o1.setPadre(padre);
				ouw.setId_padre(o1.getIdPadre());
				ouw.setId_tipo(o1.getIdTipoUnidad());
				ouw.setId_unidad(o1.getIdUnidad());
				ouw.setPadre(o1.getPadre());
				ouw.setTipo(o1.getTipoUnidad());
				ouw.setNombre(o1.getNombre());
				ounits.add(ouw);
				//Insertar sus hijos
				OrganizationalUnitModelWS[] aux = getChildrenOrganitazionalUnit(ouw.getId_unidad().toString());
				if(aux.length > 0){
					for(OrganizationalUnitModelWS ou: aux){
						ounits.add(ou);
					}
				}
			}
			OrganizationalUnitModelWS [] ou = new OrganizationalUnitModelWS[ounits.size()];
			for(OrganizationalUnitModelWS o1: ounits){
				ou[contador] = o1;
				contador++;
			}
			return ou;
		}
		else {
			log.error("El servicio getChildrenOrganitazionalUnit no se encuentra disponible");
			throw new CallejerosWSException("El servicio getChildrenOrganitazionalUnit no se encuentra disponible");
		}
	}

	/**
	 * Walks up the parent chain from id_uo until a parent id of "0"; the unit itself is left out
	 * and the nearest parent comes first. For unit 9 with parent 7, whose parent 3 has parent 0,
	 * the result is 7 then 3.
	 */
	public OrganizationalUnitModelWS[] getParentsOrganizationalUnit(String id_uo) throws RemoteException{
		
		int contador=0;
		ArrayList<OrganizationalUnitModelWS> ounits = new ArrayList<OrganizationalUnitModelWS>();
		String padre = UtilsSedes.getOrganitazionalUnitSimple(id_uo).getId_padre().toString();
		if(!(padre.equals("0"))){
			ounits.add(UtilsSedes.getOrganitazionalUnitSimple(padre));
			OrganizationalUnitModelWS[] aux = getParentsOrganizationalUnit(padre);
			for(OrganizationalUnitModelWS o: aux){
				ounits.add(o);
			}
		}			
		OrganizationalUnitModelWS [] ou = new OrganizationalUnitModelWS[ounits.size()];
		for(OrganizationalUnitModelWS o: ounits){
			ou[contador] = o;
			contador++;
		}
		return ou;
	}

	
	/**
	 * The sort flag is sent as the value "l" under "maxpk" for true and "minpk" for false. The
	 * parent name is copied as returned, without the lookup that getChildrenOrganitazionalUnit
	 * does.
	 */
	public OrganizationalUnitModelWS[] getParentsLevel1(boolean orderAsc) throws RemoteException{
		
		int contador=0;
		OrganizationalUnitModelConfig config = new OrganizationalUnitModelConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		if (orderAsc){
			params.put("maxpk","l");
		} else {
			params.put("minpk","l");
		}
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		OrganizationalUnitModel[] t = config.generarRespuesta(results); 
		ArrayList<OrganizationalUnitModelWS> ounits = new ArrayList<OrganizationalUnitModelWS>();
		if (t.length >= 0){
			for (OrganizationalUnitModel o:t)
			{
				OrganizationalUnitModelWS ouw = new OrganizationalUnitModelWS();
				String tipo = getTypeOrganitazionalUnit(o.getIdTipoUnidad().toString())[0].getTipo();
				o.setTipoUnidad(tipo);
				ouw.setId_padre(o.getIdPadre());
				ouw.setId_tipo(o.getIdTipoUnidad());
				ouw.setId_unidad(o.getIdUnidad());
				ouw.setPadre(o.getPadre());
				ouw.setTipo(o.getTipoUnidad());
				ouw.setNombre(o.getNombre());
				ounits.add(ouw);
			}
			OrganizationalUnitModelWS [] ou = new OrganizationalUnitModelWS[ounits.size()];
			for(OrganizationalUnitModelWS o: ounits){
				ou[contador] = o;
				contador++;
			}
			return ou;
		}
		else {
			log.error("El servicio getParentsLevel1 no se encuentra disponible");
			throw new CallejerosWSException("El servicio getParentsLevel1 no se encuentra disponible");
		}
	}
	
	/**
	 * true adds "name" with the value "l"; false sends no parameters.
	 */
	public Province[] getAllProvinces(boolean orderAsc)throws RemoteException{
		ProvinceConfig config = new ProvinceConfig(); 
		Map<String,Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;
		
		if (orderAsc){
			params.put("name", "l");
		}
		Request req = new Request(params);

		Query query = Query.newQuery(engine, config);
		results = query.runQuery(req);
			
		Province[] t = config.generarRespuesta(results); 
		if (t.length >= 0)
			return t;
		else {
			log.error("El servicio getAllProvinces no se encuentra disponible");
			throw new CallejerosWSException("El servicio getAllProvinces no se encuentra disponible");
		}
	}

	public Sede[] localizarSedes(String codine, String cadenaBusqueda,
		String codProv, int cantidadRegistros, int pagina, int total) throws RemoteException{
	
		int contador= 0;
		String codigo="";
		// codProv is consulted only when codine is non-empty and of a length other than 2, 4 or 5.
		// An empty codine goes straight to the exception at the end. A 2-character code is a
		// province, searched with no municipality; a 4-character one is a municipality missing
		// its leading zero.
		if (codine.compareTo("")!=0) {
			if (codine.length()==5){
				codigo = codine;
			}else if(codine.length()==2){
				codigo = codine;
			}else if (codine.length()==4){
				codigo = "0" + codine;
			}else if (codProv.compareTo("")!=0){
				if (codProv.length()==5){
					codigo = codProv;
				}else if(codProv.length()==2){
					codigo = codProv;
				}else if (codProv.length()==4){
					codigo = "0" + codProv;
				}
			}
			// A province code needs no municipality name, which leaves the municipality filter
			// off. Both lookups need at least one row, and a code left empty throws in
			// comprobarCodIne.
			String municipio = codigo.length()==2 ? "" : comprobarCodIne(codigo)[0].getNombreMunicipio();
			String provincia = comprobarCodIne(codigo)[0].getNombreProvincia();

			// The upper-case names from the code table become mixed case with accents, because
			// getOrganitazionalUnit compares building provinces with equals. Any other name passes
			// through unchanged.
			if (provincia.equals("SEVILLA"))
				provincia = "Sevilla";
			if (provincia.equals("HUELVA"))
				provincia = "Huelva";
			if (provincia.equals("CADIZ"))
				provincia = "Cádiz";
			if (provincia.equals("MALAGA"))
				provincia = "Málaga";
			if (provincia.equals("CORDOBA"))
				provincia = "Córdoba";
			if (provincia.equals("GRANADA"))
				provincia = "Granada";
			if (provincia.equals("ALMERIA"))
				provincia = "Almería";
			if (provincia.equals("JAEN"))
				provincia = "Jaén";
			
			OrganizationalUnitModelWS[] ounits = getOrganitazionalUnit("", cadenaBusqueda , "" , provincia, municipio);
			//Control de la paginación
			if(pagina==0){
				pagina = 1;
			}
			// For 10 rows per page, page 3 and 25 units: numero 20, limite 30, limiteSup 40. Since
			// 30 > 25 > 20, the page shrinks to 5 and units 20 to 24 are returned. A page starting
			// past the last unit returns an array of cantidadRegistros null slots.
			int numero = ((cantidadRegistros*pagina) - cantidadRegistros);
			int limite = cantidadRegistros * pagina;
			int limiteSup = cantidadRegistros * (pagina + 1);
			int consulta = numero+cantidadRegistros;
			int tamaño = cantidadRegistros;
			if(limite > ounits.length && ounits.length > numero){
				tamaño = ounits.length - numero;
				consulta = numero + tamaño;
			}
			// total == -1 returns every matching unit and ignores the paging values.
			if(total == -1){
				//No limitar los resultados
				Sede[] sedes = new Sede[ounits.length];
				for (OrganizationalUnitModelWS o:ounits)
				{
					Sede sede = new Sede();
					sede.setDireccion(o.getSede().getBuilding().getNombre_via());
					sede.setMunicipio(o.getSede().getBuilding().getMunicipio());
					sede.setNombre(o.getNombre());
					sede.setNumero(o.getSede().getBuilding().getNum_portal());
					sede.setOrganismo(o.getPadre());
					sede.setUnidadOrganizativa(o.getTipo());
					sede.setX(o.getSede().getBuilding().getCoord_x());
					sede.setY(o.getSede().getBuilding().getCoord_y());
					sedes[contador] = sede;
					contador++;
				}
				return sedes;
			}else{
				//Limitar los resultados
				Sede[] sedes = new Sede[tamaño];
				if((limite < ounits.length || ounits.length < limiteSup) && numero < ounits.length){
					int cont = 0;
					for(int i=numero; i<consulta;i++){
						Sede sede = new Sede();
						sede.setDireccion(ounits[i].getSede().getBuilding().getNombre_via());
						sede.setMunicipio(ounits[i].getSede().getBuilding().getMunicipio());
						sede.setNombre(ounits[i].getNombre());
						sede.setNumero(ounits[i].getSede().getBuilding().getNum_portal());
						sede.setOrganismo(ounits[i].getPadre());
						sede.setUnidadOrganizativa(ounits[i].getTipo());
						sede.setX(ounits[i].getSede().getBuilding().getCoord_x());
						sede.setY(ounits[i].getSede().getBuilding().getCoord_y());
						sedes[cont] = sede;
						cont++;
					}
				}
				return sedes;
			}
		}
		// Reached only when codine is exactly empty.
		log.error("El servicio localizar sedes no se encuentra disponible");
		throw new CallejerosWSException("El servicio localizador sedes no se encuentra disponible");
	}

	/* Metodos para busquedas Genericas  */
	/* Busqueda de nomenclator por nomenclator, cadena o fragmento normalizado*/
	public Object[] buscarCallejero(String query) throws RemoteException {
		// Runs every kind of search on one free-text query. A null or blank query throws; a query
		// whose normalised form has no street name returns an empty array. Results come in the
		// order streets, localities, roads, sedes, services, each group added only when it found
		// something.
		List<Object> results = new LinkedList<Object>();

		if(query == null){
			log.error("No se ha introducido ningún parámetro de búsqueda");
			throw new CallejerosWSException("No se ha introducido ningún parámetro de búsqueda");
		}
		
		query = query.trim();
		if(query.equals("")){
			log.error("No se ha introducido ningún parámetro de búsqueda");
			throw new CallejerosWSException("No se ha introducido ningún parámetro de búsqueda");
		}
		
		Address normalizedFormat = normalizar(query);
		
		if(normalizedFormat.getNombreVia().equals("")){
			return results.toArray();
		}
		
		UtilBusqueda util = new UtilBusqueda(query, normalizedFormat);
		util.init();
		
		GeocoderCallejero[] streets = null;
		NucleoCallejero[] localities = null;
		PuntoKilometrico[] pks = null;
		Servicio[] services = null;
		Sede[] sedes = null;
		
		// A recognised street type limits the search to streets; otherwise roads are always tried,
		// and streets only when no road matched.
		if(util.getType() != null && !util.getType().equals("")) {
			 streets = util.getStreets();
		} else {
			// Localities, sedes and services are searched only for names longer than 3 characters
			// with no digit anywhere: "TRIANA" qualifies, "A4" and "CASA" do not.
			if(util.getName().length() > 3 && !util.getName().matches("(.*)(\\d+)(.*)")) {
				localities = util.getLocalities();
				sedes = util.getSedes();
				services = util.getServices();
			} 
			
			pks = util.getRoads();
			if(pks.length == 0){
				streets = util.getStreets();
			}
		}
		
		// A single street result of type NOMATCH is left out; two or more results are all added.
		if((streets != null) && 
			(streets.length > 1 ||
			(streets.length == 1 && !streets[0].getResultType().equalsIgnoreCase("NOMATCH")))) {
			results.addAll(Arrays.asList(streets));
		}

		if(localities != null && localities.length > 0) {
			results.addAll(Arrays.asList(localities));
		}
		
		if(pks != null && pks.length > 0){
			results.addAll(Arrays.asList(pks));
		}
		
		if(sedes != null && sedes.length > 0) {
			results.addAll(Arrays.asList(sedes));
		}
		
		if(services != null && services.length > 0) {
			results.addAll(Arrays.asList(services));
		}
		
		util = null;

		return results.toArray(new Object[results.size()]);
	}
	
	/*
	 * Servicio de autocompletar, permite obtener una lista de direcciones que contienen la cadena a buscar como entrada
	 */
	public String[] autocompletarDireccion(String input, Integer limit) throws RemoteException {
		
		// Returns address suggestions for partial input. After trimming, input must have at least
		// 3 characters and limit must be non-null, or a service error is thrown. A limit of 0 or
		// less sends no "limite", so the result count is not capped.
		String[] result = null;
		
		if(input == null){
			log.error("El servicio de autocompletar no está disponible para una cadena de entrada vacía o de longitud menor que 3");
			throw new CallejerosWSException("El servicio de autocompletar no está disponible para una cadena de entrada vacía o de longitud menor que 3");
		}
		
		input = input.trim();
		if(input.equals("") || input.length() < 3){
			log.error("El servicio de autocompletar no está disponible para una cadena de entrada vacía o de longitud menor que 3");
			throw new CallejerosWSException("El servicio de autocompletar no está disponible para una cadena de entrada vacía o de longitud menor que 3");
		}
		
		if(limit == null){
			log.error("El servicio de autocompletar no está disponible para un límite nulo");
			throw new CallejerosWSException("El servicio de autocompletar no está disponible para un límite de consulta nulo");
		}
		//SEGURIDAD:
		String prohibidos = "\\WSELECT\\s|\\WDROP\\s|\\sFROM\\s|\\sWHERE\\s|\\sAND\\s|\\sOR\\s|\\sLIKE\\s|--|%|\\*|;|<|>|'|/\\*|\\*/|="; 
		// The same stripping as in geocoder; "%" is removed here, and the code below adds its own
		// "%" as a wildcard.
		input = input.toUpperCase().replaceAll(prohibidos, "");

		// Each character is taken from the removeSpecialChars output except 'Ñ', which is kept
		// from the copy made before. This relies on removeSpecialChars keeping the length: a
		// shorter result would overrun inputArray.
		char [] inputArrayAux = input.toCharArray();
		
		input = UtilBusqueda.removeSpecialChars(input);
		
		char [] inputArray = input.toCharArray();
		int il = inputArrayAux.length;
		for(int i = 0; i < il; i++) {
			if((inputArrayAux[i]) != 'Ñ'){
				inputArrayAux[i] = inputArray[i];
			}
		}
		
		input = String.copyValueOf(inputArrayAux);
		
		// The first word is the candidate street type, checked by UtilBusqueda.esTipoVia below.
		String[] words = input.split("\\s");
		String tipoVia = words[0].trim();
		String searchString = "";
		String number = null;
		String localityProvince = null;
		
		boolean hasComma = input.contains(",");
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> resultsConfig = new LinkedList<Map<String, Object>>();
		AutocompleteConfig autoConfig = new AutocompleteConfig();
		autoConfig.setHasComma(hasComma);
		
		// Text after the first comma is the locality, with an optional province in brackets.
		// "CALLE MAYOR, TRIANA (SEVILLA)" gives locality "TRIANA" and province "SEVILLA". An
		// unclosed "(SEV" gives "SEV%", and no bracket gives "TRIANA%". "CALLE MAYOR," has no
		// second part, as split drops trailing empty strings.
		if(hasComma){
			String searchComma = input;
			input = input.split(",")[0].trim();
			
			if(searchComma.split(",").length > 1){
				
				localityProvince = searchComma.split(",")[1].trim();
				
				if(localityProvince.contains("(")){
					
					String locality = localityProvince.split("\\(")[0].trim();
					
					if(localityProvince.split("\\(").length > 1){
						
						String city = localityProvince.split("\\(")[1].trim();
						
						if(city.contains(")")){
							city = city.replace(")", "").trim();
						}else{
							city += '%';
						}
						
						params.put("provincia",city);
					}
					
					params.put("locality",locality);
					
				}else{
					params.put("locality",localityProvince.trim() + '%');
				}
			}
		}
		
		// The type word is removed literally once from the front of the text, as Pattern.quote
		// keeps its characters from acting as regex. Input that is only a type word is searched as
		// a street name.
		if(UtilBusqueda.esTipoVia(tipoVia)) {
			String streetName =  input.replaceFirst(java.util.regex.Pattern.quote(tipoVia), "").trim();
			
			if (streetName!=null && !streetName.equals("")) {
				searchString = streetName;
				params.put("typeStreet",tipoVia);
			} else {
				searchString = tipoVia;
			}
		} else {
			searchString = input.trim();
		}

		Query query = Query.newQuery(engine, autoConfig);
		// Without a comma, the name is a prefix search: "MAYOR" becomes "MAYOR%". With a comma,
		// the name is matched as written.
		String searchExact = hasComma? searchString : searchString + '%';

		// A number found in the name is removed from the search and appended to every suggestion:
		// "MAYOR 12" searches "MAYOR%" and yields lines ending in ",12".
		number = UtilBusqueda.getNumberFromString(searchString);
		if(number != null){
			searchString = searchString.replaceAll(number, "").trim();
			searchExact = hasComma? searchString : searchString + '%';
		}
		
		// The same pattern is sent under both "name_via" and "name".
		params.put("name_via", searchExact);
		params.put("name", searchExact);
		
		if(limit > 0) {
			params.put("limite", limit);
		}
		
		Request request = new Request(params);
		resultsConfig = query.runQuery(request);
		
		result = new String[resultsConfig.size()];
		int i = 0;
		
		// Each line is "type,name", followed by ",code,municipality,province" when a comma was
		// typed and by ",number" when one was found. Every column read must be non-null, as
		// toString is called on it.
		for(Map<String, Object> row : resultsConfig) {
			StringBuilder q = new StringBuilder();
			q.append(row.get(autoConfig.getTipoVia()).toString() + ",");
			q.append(row.get(autoConfig.getNombreViaSinNormalizar()).toString());
			
			if(hasComma){
				q.append("," + row.get(autoConfig.getCodIne()).toString() + ",");
				q.append(row.get(autoConfig.getMunicipio()).toString() + ",");
				q.append(row.get(autoConfig.getProvincia()).toString());
			}
			
			if(number != null){
				q.append("," + number);
			}
			
			result[i] = q.toString();
			i++;
		}
		
		return result;
	}
}
