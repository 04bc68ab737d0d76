package es.pelvovio.callejero.util;

import es.pelvovio.callejero.exception.CallejerosWSException;
import es.pelvovio.callejero.fachada.DBEngine;
import es.pelvovio.callejero.fachada.Normalization;
import es.pelvovio.callejero.fachada.Query;
import es.pelvovio.callejero.fachada.Request;
import es.pelvovio.callejero.fachada.configuracion.PalabrasConfig;
import es.pelvovio.callejero.fachada.configuracion.TipoAbreConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

/**
 * 
 * Clase auxiliar para efectuar operaciones sobre la direccion introducida. 
 * Contiene los filtros y las funciones necesarias para operar sobre el String introducido por el usuario.
 * 
 * */
public class Filters {
	
	/**
	 * Copied from Normalization when this instance is created; later changes to those fields are
	 * not seen here.
	 */
	public Log log = Normalization.log;
	public DBEngine engine = Normalization.engine;
	public static String numero = new String();
	/**
	 * Static, so shared by all instances and threads. filterParenthesis overwrites it on every
	 * call.
	 */
	public static String complemento = new String();
	/**
	 * 
	 * Filtro de vocales acentuadas y con di&eacute;resis
	 * 
	 * @param texto
	 * @return
	 */

	public String filterPunctuation(String texto) {
		// Covers only acute vowels and ü/Ü. Ñ and other marks pass through unchanged.
		texto = texto.replace('á', 'a');
		texto = texto.replace('é', 'e');
		texto = texto.replace('í', 'i');
		texto = texto.replace('ó', 'o');
		texto = texto.replace('ú', 'u');
		texto = texto.replace('ü', 'u');
		
		texto = texto.replace('Á', 'A');
		texto = texto.replace('É', 'E');
		texto = texto.replace('Í', 'I');
		texto = texto.replace('Ó', 'O');
		texto = texto.replace('Ú', 'U');
		texto = texto.replace('Ü', 'U');	
		return texto;
	}

	/** 
	 * Filtro para todos los simbolos (filtrablesde momento)
	 * 
	 * @param texto
	 * @return
	 */
	
	public String filterSymbols(String texto) {

		texto = texto.replace("-", " ");
		StringBuilder temp = new StringBuilder();


		// S/N ambiguo
		if (texto.contains("S/N")) {
			// Done before "/" becomes a space, so S/N stays one token ("SNN") instead of splitting
			// into "S N".
			texto = texto.replace("S/N", "SNN");	
		}
		// nº
		texto = texto.replace("Nº", " ");

		char[] caract = texto.toCharArray();
		// Any character that is not a letter, digit, space, comma, parenthesis or slash becomes a
		// space, so the length is kept. Commas survive as subtoken separators, and parentheses
		// survive for filterParenthesis.
		for (int i = 0; i < caract.length; i++) {
			char c = caract[i];
			if (!Character.isLetterOrDigit(c) && !Character.isSpaceChar(c)
					&& c != ',' && c != '(' && c != ')' && c != '/') {
				temp.append(" ");
			} else {
				temp.append(c);
			}

		}
		String s = temp.toString();
		s = s.replace("/", " "); // para poder identificar numero de portal.
		// Eliminar espacios antes o despues de coma
		while (s.contains(" , ") || s.contains(" ,") || s.contains(", ")) {
			s = s.replace(" , ", ",");
			s = s.replace(" ,", ",");
			s = s.replace(", ", ",");
		}


		return s;

	}

	/**
	 * 
	 * Filtro para las abreviaturas de uso mas comun.
	 * 
	 * @param texto
	 * @return
	 * @throws CallejerosWSException 
	 */

	public String filterAbbrevation(String texto) throws CallejerosWSException {


		// hack para los casos en los que / con numero y sin espacio, se consideran como abreviatura
		texto = texto.replace("/", "/ ");


		StringTokenizer tokens = new StringTokenizer(texto);
		StringBuffer change = new StringBuffer();

		String temp;
		// Whitespace runs collapse to one space and the output ends with a space. Empty comma
		// pieces are skipped, so "A,,B" becomes "A,B " and a trailing comma in "A," is lost.
		while (tokens.hasMoreTokens()) {
			temp = tokens.nextToken().toString();
			StringTokenizer subtokens = new StringTokenizer(temp, ",");

			while (subtokens.hasMoreElements()) {

				String temp2 = subtokens.nextToken().toString();// subtoken

				change.append(searchAbbreviation(temp2));

				if (subtokens.hasMoreElements()) {
					change.append(",");
				} else {
					change.append(" ");
				}

			}


		}
		return change.toString();

	}
	/**
	 * 
	 * Consulta a la base de datos para la correccion de abreviaturas.
	 * 
	 * @param tipoAbre
	 * @return
	 * @throws CallejerosWSException 
	 */

	public String searchAbbreviation(String tipoAbre) throws CallejerosWSException {
		// eliminar las comillas de las cadenas para que se puedan guardar en la base de datos.
		StringBuilder temp = new StringBuilder();
		char[] caract = tipoAbre.toCharArray();
		for (int i = 0; i < caract.length; i++) {
			char c = caract[i];
			if ((c != '"'))
				temp.append(c);
		}
		tipoAbre = temp.toString();
		TipoAbreConfig config = new TipoAbreConfig();
		Map<String, Object> params = new HashMap<String, Object>();

		List<Map<String, Object>> results = null;
		Request req;
		Query ejecutor;

		String abbrev = tipoAbre;
		// An empty word skips the query and is returned as is. With no rows, the quote-stripped
		// word is returned.
		if (!tipoAbre.equals("")) {
			params.put("name", tipoAbre);
			req = new Request(params);
			ejecutor = Query.newQuery(engine, config);

			results = ejecutor.runQuery(req);	
			System.out.println(results.size());
			if (results.size() != 0) {

				abbrev = config.generarRespuesta(results);
			}
		}
		return abbrev;
	}


	/**
	 * 
	 * Filtro para convertir todo en mayusculas.
	 * 
	 * @param texto
	 * @return
	 */

	public String filterCapitals(String texto) {
		return texto.toUpperCase();
	}

	/**
	 * 
	 * Filtro para eliminar las palabras desechables.
	 * 
	 * @param texto
	 * @return
	 */

	public String filterNoMeaning(String texto) throws CallejerosWSException{
		StringTokenizer tokens = new StringTokenizer(texto);

		StringBuffer cambio = new StringBuffer();
		String temp;
		while (tokens.hasMoreTokens()) {
			temp = tokens.nextToken().toString();
			StringTokenizer subtokens = new StringTokenizer(temp, ",");

			while (subtokens.hasMoreElements()) {

				String temp2 = subtokens.nextToken().toString();// subtoken
				// A null answer drops the word and its separator. Example: "A,DE" gives "A," when
				// DE is dropped.
				String eliminate = eliminateNoMeaning(temp2);
				if (eliminate != null) {
					cambio.append(eliminate);
					if (subtokens.hasMoreElements()) {
						cambio.append(",");
					} else {
						cambio.append(" ");
					}
				}

			}
		}
		return cambio.toString();		
	}

	/**
	 * 
	 * Consulta la base de datos para la eliminacion de palabras sin sentido.
	 * 
	 * @param cadena
	 * @return
	 * @throws CallejerosWSException
	 */

	public String eliminateNoMeaning(String cadena) throws CallejerosWSException {

		// eliminar las comillas de las cadenas para que se puedan guardar en la base de datos.
		StringBuilder temp = new StringBuilder();
		char[] caract = cadena.toCharArray();
		for (int i = 0; i < caract.length; i++) {
			char c = caract[i];
			if ((c != '"'))
				temp.append(c);
		}
		cadena = temp.toString();
		PalabrasConfig config = new PalabrasConfig();
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> results = null;

		Request req;
		Query ejecutor;

		// The word is kept only when generarRespuesta returns "". Any other answer, or an empty
		// word, gives null.
		if (!cadena.equals("")) {
			params.put("name", cadena);
			req = new Request(params);
			ejecutor = Query.newQuery(engine, config);
			results = ejecutor.runQuery(req);
			String respuesta = config.generarRespuesta(results);
			if (respuesta.equals(""))
				return cadena;
		}
		return null;
	}
	
	/**
	 * 
	 * Filtro para eliminar complementos o comentarios entre par&eacute;ntesis de la direcci&oacute;n, que pueden dificultar su correcci&oacute;n. 
	 * 
	 * @param cadena
	 * @return
	 */


	public String filterParenthesis(String cadena){
		// Clears the shared complemento first, so a call without parentheses leaves it empty.
		initc();
		if (cadena.contains("(") && cadena.indexOf(")", cadena.indexOf("(")) != -1) {
			// Uses only the first "(" and the first ")" after it. replace then removes every
			// occurrence of that bracketed text.
			int i = cadena.indexOf("(");
			int j = cadena.indexOf(")", i) + 1;
			complemento = (String) cadena.subSequence(i, j);
			cadena = cadena.replace(complemento, "");
		} 
		return cadena;
	}

	public void initc() {
		complemento = "";
	}
}
