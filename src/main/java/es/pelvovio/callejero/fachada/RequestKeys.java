/*
 * Lists the request parameter keys, each constant holding the exact key text that nombre()
 * returns, such as "codinemun" for CodIneMun and "typeStreet" for TypeStreet.
 */
package es.pelvovio.callejero.fachada;

public enum RequestKeys {
		Name("name"),
		Name_via("name_via"),
		Number("number"),
		Type("type"),
		Locality("locality"),
		Province("province"),
		Limite("limite"),
		Portal("portal"),
		Letra("letra"),
		
		PK("pk"),
		MinPK("minpk"),
		MaxPK("maxpk"),
		CodIneMun("codinemun"),
		CodIneProv("codineprov"),
		CodPostal("codpostal"),
		
		Provincia("provincia"),
		
		Children("children"),
		
		TypeStreet("typeStreet"),
		NumeroVia("numerovia"),
		XVia("xvia");
		
		
	private final String nombre;


	private RequestKeys(String arg) {
		nombre = arg;
	}
	
	public String nombre() {
		return nombre;
	}
}
