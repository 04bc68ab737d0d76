/*
 * Each of the three cases carries a Spanish user message returned by nombre(); nombreXml() returns
 * the same empty NoMatch element for every case.
 */
package es.pelvovio.callejero.fachada;

/**
 *  Tipos de respuesta NoMatch del servicio web.
 */
public enum NoMatchKeys {

	NoMatch_params("No se han introducido correctamente los parámetros de la búsqueda"),
	NoMatch_locality("No se ha introducido correctamente el Municipio"),
	NoMatch_search("No se han encontrado resultados");
	
	private final String nombre;
	
	NoMatchKeys(String arg) {
		nombre = arg;
	}

	public String nombre() {
		return nombre;
	}
	
	public String nombreXml() {
		return "<NoMatch></NoMatch>";
	}
}
