/*
 * Turns a loosely typed, string-keyed parameter map into one keyed by RequestKeys, copying only
 * the keys that are present. Most text values are converted with toString and upper-cased using
 * the Spanish locale, so later matching sees one case. Number, Limite, Portal and PK are stored as
 * given, and Provincia and Children are converted to strings but keep their case.
 */
package es.pelvovio.callejero.fachada;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Request
{
	/**
	 * Holds only the keys found in the input map, so a missing entry here means the caller never
	 * sent that parameter.
	 */
	private Map<RequestKeys, Object> params;


	/**
	 * Each key is looked up by its nombre() string; a present key whose value is null throws
	 * NullPointerException wherever toString is called, and the input map itself must not be null.
	 */
	public Request(Map<String, Object> params)
	{
		// A fixed locale keeps case conversion independent of the server's default locale, e.g.
		// "Gran vía" becomes "GRAN VÍA".
		Locale esLocale = new Locale("es");        
		this.params = new HashMap<RequestKeys, Object>();

		if (params.containsKey(RequestKeys.Locality.nombre()))
		{
			this.params.put(RequestKeys.Locality, params.get(RequestKeys.Locality.nombre()).toString().toUpperCase(esLocale));
		}

		if (params.containsKey(RequestKeys.Name.nombre()))
		{
			this.params.put(RequestKeys.Name, params.get(RequestKeys.Name.nombre()).toString().toUpperCase(esLocale));
		}

		if (params.containsKey(RequestKeys.Type.nombre()))
		{
			this.params.put(RequestKeys.Type, params.get(RequestKeys.Type.nombre()).toString().toUpperCase(esLocale));
		}

		if (params.containsKey(RequestKeys.TypeStreet.nombre()))
		{
			this.params.put(RequestKeys.TypeStreet, params.get(RequestKeys.TypeStreet.nombre()).toString().toUpperCase(esLocale));
		}

		if (params.containsKey(RequestKeys.Number.nombre()))
		{
			// Kept as the caller's object, with no conversion, so its Java type depends on the
			// caller.
			this.params.put(RequestKeys.Number, params.get(RequestKeys.Number.nombre()));
		}

		if (params.containsKey(RequestKeys.Province.nombre()))
		{
			this.params.put(RequestKeys.Province, params.get(RequestKeys.Province.nombre()).toString().toUpperCase(esLocale));
		}

		if (params.containsKey(RequestKeys.Limite.nombre()))
		{
			this.params.put(RequestKeys.Limite, params.get(RequestKeys.Limite.nombre()));
		}
		
		if (params.containsKey(RequestKeys.Portal.nombre()))
		{
			this.params.put(RequestKeys.Portal, params.get(RequestKeys.Portal.nombre()));
		}
		if (params.containsKey(RequestKeys.Letra.nombre()))
		{
			this.params.put(RequestKeys.Letra, params.get(RequestKeys.Letra.nombre()).toString().toUpperCase(esLocale));
		}
		if (params.containsKey(RequestKeys.PK.nombre()))
		{
			this.params.put(RequestKeys.PK, params.get(RequestKeys.PK.nombre()));
		}
		if (params.containsKey(RequestKeys.MinPK.nombre()))
		{
			this.params.put(RequestKeys.MinPK, params.get(RequestKeys.MinPK.nombre()).toString().toUpperCase(esLocale));
		}
		if (params.containsKey(RequestKeys.MaxPK.nombre()))
		{
			this.params.put(RequestKeys.MaxPK, params.get(RequestKeys.MaxPK.nombre()).toString().toUpperCase(esLocale));
		}
		if (params.containsKey(RequestKeys.CodIneMun.nombre()))
		{
			this.params.put(RequestKeys.CodIneMun, params.get(RequestKeys.CodIneMun.nombre()).toString().toUpperCase(esLocale));
		}
		if (params.containsKey(RequestKeys.CodIneProv.nombre()))
		{
			this.params.put(RequestKeys.CodIneProv, params.get(RequestKeys.CodIneProv.nombre()).toString().toUpperCase(esLocale));
		}

		if (params.containsKey(RequestKeys.Name_via.nombre()))
		{
			this.params.put(RequestKeys.Name_via, params.get(RequestKeys.Name_via.nombre()).toString().toUpperCase(esLocale));
		}
		if (params.containsKey(RequestKeys.CodPostal.nombre()))
		{
			this.params.put(RequestKeys.CodPostal, params.get(RequestKeys.CodPostal.nombre()).toString().toUpperCase(esLocale));
		}
		// Unlike Province, this value keeps its original case.
		if (params.containsKey(RequestKeys.Provincia.nombre()))
		{
			this.params.put(RequestKeys.Provincia, params.get(RequestKeys.Provincia.nombre()).toString());
		}
		if (params.containsKey(RequestKeys.Children.nombre()))
		{
			this.params.put(RequestKeys.Children, params.get(RequestKeys.Children.nombre()).toString());
		}
		if (params.containsKey(RequestKeys.NumeroVia.nombre()))
		{
			this.params.put(RequestKeys.NumeroVia, params.get(RequestKeys.NumeroVia.nombre()).toString().toUpperCase(esLocale));
		}
	}
	
	
	/**
	 * Returns null both for an absent key and for a stored null, which the unconverted keys can
	 * hold; hasParam tells the two apart.
	 */
	public Object getParam(RequestKeys paramName)	
	{		
		return this.params.get(paramName);
	}
	
	
	/**
	 * Removing a key makes both getParam and hasParam report it as absent from then on.
	 */
	public void deleteParam(RequestKeys paramName)
	{
		this.params.remove(paramName);
	}
	
	
	public boolean hasParam(RequestKeys paramName)	
	{		
		return this.params.containsKey(paramName);
	}
}
