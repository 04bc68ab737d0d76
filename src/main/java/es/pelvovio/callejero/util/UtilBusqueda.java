package es.pelvovio.callejero.util;

import es.pelvovio.callejero.dto.Address;
import es.pelvovio.callejero.dto.GeocoderCallejero;
import es.pelvovio.callejero.dto.GeocoderResult;
import es.pelvovio.callejero.dto.Municipio;
import es.pelvovio.callejero.dto.NucleoCallejero;
import es.pelvovio.callejero.dto.NucleoPoblacion;
import es.pelvovio.callejero.dto.PuntoKilometrico;
import es.pelvovio.callejero.dto.Sede;
import es.pelvovio.callejero.dto.Servicio;
import es.pelvovio.callejero.dto.TipoVia;
import es.pelvovio.callejero.fachada.Query;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.configuracion.SedeConfig;
import es.pelvovio.callejero.service.ws.CallejeroService;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Busquedas genericas del callejero a partir de un texto y de su direccion normalizada.
 */
public class UtilBusqueda {

	public enum Provincias {
		SEVILLA("SEVILLA"), HUELVA("HUELVA"), CADIZ("CADIZ"), MALAGA("MALAGA"),
		CORDOBA("CORDOBA"), JAEN("JAEN"), GRANADA("GRANADA"), ALMERIA("ALMERIA");

		private final String nombre;

		private Provincias(String nombre) {
			this.nombre = nombre;
		}

		public String val() {
			return nombre;
		}
	}

	private String query;
	private Address address;
	private CallejeroService service;
	private String type;
	private String name;

	public UtilBusqueda(String query, Address address) {
		this.query = query;
		this.address = address;
	}

	public void init() {
		service = new CallejeroService();
		type = address.getTipoVia();
		name = address.getNombreVia();
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * True when the word is, in upper case, exactly a street type of the database.
	 */
	public static boolean esTipoVia(String palabra) {
		try {
			for (TipoVia tipo : new CallejeroService().comprobarTipoVia(palabra)) {
				if (tipo.getNombre().equals(palabra.toUpperCase())) {
					return true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Drops accents and diaeresis from the vowels, keeping the length of the text.
	 */
	public static String removeSpecialChars(String texto) {
		String con = "áéíóúüàèìòùÁÉÍÓÚÜÀÈÌÒÙ";
		String sin = "aeiouuaeiouAEIOUUAEIOU";
		for (int i = 0; i < con.length(); i++) {
			texto = texto.replace(con.charAt(i), sin.charAt(i));
		}
		return texto;
	}

	/**
	 * The first number in the text, or null when there is none.
	 */
	public static String getNumberFromString(String texto) {
		Matcher m = Pattern.compile("\\d+").matcher(texto);
		return m.find() ? m.group() : null;
	}

	/**
	 * The address geocoded by street, portal, type, municipality and province, each result with the
	 * names of its municipality and province.
	 */
	public GeocoderCallejero[] getStreets() throws RemoteException {
		GeocoderResult[] results = service.geocoderMunProv(name, address.getNumeroPortal(), type,
				address.getMunicipio(), address.getProvincia());
		GeocoderCallejero[] streets = new GeocoderCallejero[results.length];
		for (int i = 0; i < results.length; i++) {
			streets[i] = new GeocoderCallejero(results[i], address.getMunicipio(), address.getProvincia());
		}
		return streets;
	}

	/**
	 * The population nuclei whose name holds the searched name, each with its province.
	 */
	public NucleoCallejero[] getLocalities() throws RemoteException {
		NucleoPoblacion[] nucleos = service.localizarNucleos(name, 0, 0, -1);
		NucleoCallejero[] localities = new NucleoCallejero[nucleos.length];
		for (int i = 0; i < nucleos.length; i++) {
			Municipio[] municipio = service.comprobarCodIne(nucleos[i].getMunicipio());
			localities[i] = new NucleoCallejero(nucleos[i], municipio.length > 0 ? municipio[0].getNombreProvincia() : "");
		}
		return localities;
	}

	/**
	 * The offices whose name holds the searched name.
	 */
	public Sede[] getSedes() {
		SedeConfig config = new SedeConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		Query q = Query.newQuery(service.engine, config);
		return config.generarRespuesta(q.runQuery(new Request(params)));
	}

	/**
	 * The points of interest of the type named by the search.
	 */
	public Servicio[] getServices() throws RemoteException {
		return service.localizarServicios("", name, "", 0, 0, -1);
	}

	/**
	 * The kilometre points of the roads named like the search, at the address' number when it has
	 * one.
	 */
	public PuntoKilometrico[] getRoads() throws RemoteException {
		String pk = getNumberFromString(address.getNumeroPortal());
		return service.localizarCarreteras(name, pk == null ? "" : pk, 0, 0, -1);
	}
}
