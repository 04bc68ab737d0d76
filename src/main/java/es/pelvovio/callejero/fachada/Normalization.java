/*
 * Normalizes address text by running named cleaning filters from Filters in order. Both entry
 * points store the address, engine and log in public static fields, which every call overwrites
 * and all instances share, then delegate to callFilters. The variant without a list reads
 * comma-separated filter names from the "filters" key of the configuracion bundle. callFilters
 * removes spaces around commas, applies each named filter, collapses comma runs and drops a
 * trailing comma.
 */
package es.pelvovio.callejero.fachada;

import es.pelvovio.callejero.exception.CallejerosWSException;
import es.pelvovio.callejero.util.Filters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;

/**
 *  Clase llamada a los filtros
 *
 */

public class Normalization implements INormalization {

	 public static DBEngine engine=null;
	 public static Log log=null;
	 public static String direccion="";

	 /* (non-Javadoc)
	 * @see es.pelvovio.callejero.fachada.INormalization#normalizador(java.lang.String, java.util.ArrayList, es.pelvovio.callejero.fachada.DBEngine, org.apache.commons.logging.Log)
	 */
	@Override
	public String normalizador(String direccion,ArrayList<String> listf, DBEngine engine, Log log) throws CallejerosWSException{
		
	
		Normalization.log=log;
		Normalization.engine=engine;
		Normalization.direccion=direccion;
		return callFilters(listf,direccion);
		}

		/* (non-Javadoc)
		 * @see es.pelvovio.callejero.fachada.INormalization#normalizador(java.lang.String, es.pelvovio.callejero.fachada.DBEngine, org.apache.commons.logging.Log)
		 */
	@Override
		public  String normalizador(String direccionText, DBEngine engine, Log log) throws CallejerosWSException {
			
			Normalization.log=log;
			Normalization.engine=engine;
			Normalization.direccion=direccionText;
			// A missing bundle or key throws MissingResourceException, which is not caught here.
			ResourceBundle bun = ResourceBundle.getBundle("configuracion");
		 	String tipo = bun.getString("filters");
		 	// "FILTER_PUNCTUATION, FILTER_SYMBOLS" splits into two names that are trimmed below;
		 	// an empty value gives one empty name that matches no filter.
		 	String temporal[]=tipo.split(",");
		 	ArrayList<String> filters = new ArrayList<String>();
		 	for(int u=0;u<temporal.length;u++)
		 	{
		 		filters.add(temporal[u].trim());	
		 	}
			return callFilters(filters,direccionText);
			}
		/**
		 * Method that call the cleaning text methods 
		 * @param listF 
		 * @param auxdir
		 * @return
		 * @throws CallejerosWSException 
		 */
		private  static String callFilters (ArrayList<String> listF,String auxdir) throws CallejerosWSException
		{
			String filterRead=null;
		
			Iterator<String> it = listF.iterator();
			Filters filtro = new Filters();
			
			
			//Deleting space before and after comma
			auxdir=filtro.filterCapitals(auxdir);
			// Repeats because one pass can leave a new space-comma pair: "A  ,B" becomes "A ,B"
			// and only then "A,B".
			while(auxdir.contains(" , ") || auxdir.contains(" ,")|| auxdir.contains(", ")){
				auxdir=auxdir.replace(" , ",",");
				auxdir=auxdir.replace(" ,",",");
				auxdir=auxdir.replace(", ",",");
			}			
			while(it.hasNext())
			{
				
			// Names are trimmed and uppercased, so " filter_symbols" matches; unknown names are
			// skipped, and a repeated name applies its filter again.
			filterRead = it.next();
			filterRead = filterRead.trim();
			filterRead = filterRead.toUpperCase();
				// If a filter throws, the trace is printed and the loop continues with the text
				// from before that filter.
				try {			
					
						if(filterRead.equals("FILTER_PUNCTUATION"))
						{
						auxdir=filtro.filterPunctuation(auxdir);
						}
						
						if(filterRead.equals("FILTER_SYMBOLS"))
						{
							
							auxdir=filtro.filterSymbols(auxdir);
						}
						if(filterRead.equals("FILTER_ABBREVATION"))
						{
							auxdir=filtro.filterAbbrevation(auxdir);
						}
						if(filterRead.equals("FILTER_NOMEANING"))
						{
							auxdir=filtro.filterNoMeaning(auxdir);
						}
						if(filterRead.equals("FILTER_PARENTHESIS"))
						{
							auxdir=filtro.filterParenthesis(auxdir);
						}
				} catch (Exception e) {
					e.printStackTrace();
					}
			
			}
			// Every run of commas becomes one.
			auxdir=auxdir.replaceAll(",+",",");
			
			
			//Eliminar última coma si existe
			if(auxdir.endsWith(","))
				auxdir=auxdir.substring(0,auxdir.length()-1);
			// For example, "MAYOR,,3," becomes "MAYOR,3"; a leading comma is kept.
			return auxdir;
		}
}
