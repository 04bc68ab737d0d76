/*
 * Static helpers for place lookups: matching a province name against a fixed list, resolving
 * free-text municipality input to a stored name through up to three database queries, and rounding
 * doubles. The log and engine fields are copied from Normalization when this class is first
 * loaded, so they keep whatever values Normalization held at that moment.
 */
package es.pelvovio.callejero.util;

import es.pelvovio.callejero.dto.Municipio;
import es.pelvovio.callejero.exception.CallejerosWSException;
import es.pelvovio.callejero.fachada.DBEngine;
import es.pelvovio.callejero.fachada.Normalization;
import es.pelvovio.callejero.fachada.Query;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.configuracion.MunicipConfig;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Funciones de utilidad
 * 
 */
public class Utils {
	public static Log log = Normalization.log;
	public static DBEngine engine = Normalization.engine;
	public static String muni = "";

	/**
	 * Case-insensitive match against the eight Provincias values; a null argument throws
	 * NullPointerException.
	 */
	public static boolean esProvincia(String provincia) {
		return provincia.equalsIgnoreCase(UtilBusqueda.Provincias.SEVILLA.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.HUELVA.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.CADIZ.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.MALAGA.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.CORDOBA.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.JAEN.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.GRANADA.val())
				|| provincia.equalsIgnoreCase(UtilBusqueda.Provincias.ALMERIA.val());
	}

	/**
	 * Returns a single space, not null or empty, for numeric input, empty input, no match, or a
	 * match whose name is null.
	 */
	public static String esMunicipio(String municipio) throws CallejerosWSException {
		double comp = 0.0;
		int cont = 0;
		int pos = 0;
		
		String municipioAux = municipio;
		String municipioAux1 = municipio;
		
		String resp = " ";
		
		if (!isNumeric(municipio)) {
			if(municipio.equals("")) {
				resp = " ";
			} else {
				if(municipio.contains(" ")) {
					// First attempt: each space becomes " % " and a trailing % is added, so "Dos
					// Hermanas" is sent as "Dos % Hermanas%".
					municipio = municipio.replace(" ", " % ");
				}
			    municipio = municipio.concat("%");
	
				MunicipConfig config = new MunicipConfig();
				Map<String, Object> params = new HashMap<String, Object>();
				List<Map<String, Object>> results = null;
			
				params.put("name", municipio);			
		        Request req = new Request(params);
		        Query query = Query.newQuery(Normalization.engine, config);
		        results = query.runQuery(req);
		        
				if (results.size() == 0) {
					// Second attempt, run only when the first found nothing: the untouched input
					// plus %, e.g. "Dos Hermanas%".
					municipioAux = municipioAux.concat("%");
					params.put("name", municipioAux);			
					req = new Request(params);
					results = query.runQuery(req);
				}				
				if (results.size() == 0) {
					// Third attempt turns each space straight into %, e.g. "Dos%Hermanas%".
					municipioAux1 = municipioAux1.replace(' ', '%');
					municipioAux1 = municipioAux1.concat("%");							
					params.put("name", municipioAux1);			
					req = new Request(params);
					results = query.runQuery(req);
				}
				if(results.size() != 0) {
					Municipio[] m = config.generarRespuesta(results);
					if(m.length > 1) {
						// keep the candidate most similar to the requested name
						for(Municipio o1 : m) {
							// Scores against municipio, which still holds the first attempt's
							// modified text whichever attempt matched. Only a strictly higher
							// score moves pos, so ties keep the earliest candidate and with all
							// scores at 0 the first one is used.
							double factor = LetterPairSimilarity.compareStrings(municipio, o1.getNombreMunicipio());
							if(factor > comp) {
								comp = factor;
								pos = cont;
							}
							cont++;
						}
					}
					if(m[pos].getNombreMunicipio() != null)
						resp = m[pos].getNombreMunicipio();
				}
			}
		} else {
			resp = " ";
		}
			
		return resp;
	}

	private static boolean isNumeric(String cadena) {
		try {
			// Any text Integer.parseInt accepts counts as numeric, such as "-5" or "007"; digits
			// beyond int range do not.
			Integer.parseInt(cadena);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	public static double redondea(double value, int numDecimales) {
	    // new BigDecimal(double) takes the exact binary value, so HALF_DOWN rounds down only on
	    // true ties: redondea(2.5, 0) gives 2.0, while 2.675 to two places gives 2.67 because its
	    // stored value lies just below the midpoint.
	    BigDecimal res = new BigDecimal(value).setScale(numDecimales, BigDecimal.ROUND_HALF_DOWN);
	    return res.doubleValue();
	}
}
