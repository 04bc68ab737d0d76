/*
 * Integration tests of address normalisation, autocomplete and the generic search, which answers
 * streets, localities, offices, services or roads from one text. A search reply is an array whose
 * items are told apart by their xsi:type, which types reads. assertFault comes from CatalogueIT.
 */
package es.pelvovio.callejero.service.ws;

import static es.pelvovio.callejero.service.ws.CatalogueIT.assertFault;
import static es.pelvovio.callejero.service.ws.Soap.call;
import static es.pelvovio.callejero.service.ws.Soap.items;
import static es.pelvovio.callejero.service.ws.Soap.text;
import static es.pelvovio.callejero.service.ws.Soap.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Normalisation, generic search and autocomplete (jobs 17 to 20), called over SOAP on the running
 * service.
 */
public class SearchIT {

	/**
	 * Lists the seven address fields in the order the assertions compare them.
	 */
	static List<String> address(Element a) {
		return asList(text(a, "tipoVia"), text(a, "nombreVia"), text(a, "numeroPortal"), text(a, "municipio"),
				text(a, "provincia"), text(a, "codigoPostal"), text(a, "complementos"));
	}

	/** The xsi:type of each item of an array reply, without its prefix. */
	static List<String> types(Element array) {
		List<String> types = new ArrayList<String>();
		for (Element e : items(array)) {
			String type = e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
			// Keeps everything after the first colon; with no prefix, indexOf gives -1 and the
			// whole value is kept.
			types.add(type.substring(type.indexOf(':') + 1));
		}
		return types;
	}

	@Test
	public void normalizarSplitsAnAddress() throws Exception {
		// C/ becomes CALLE and the province follows from SEVILLA. A missing postal code comes back
		// as 0, and the letter and the bracketed text move into complementos.
		Element a = call("normalizar", "C/ Sierpes, 12 B (local), Sevilla");
		assertEquals(asList("CALLE", "SIERPES", "12", "SEVILLA", "SEVILLA", "0", "(LOCAL)-B"), address(a));
		// The normalised form joins type, name, number, municipality and province with commas.
		assertEquals("CALLE,SIERPES,12,SEVILLA,SEVILLA", text(a, "direccionNormalizada"));
		assertEquals("C/ Sierpes, 12 B (local), Sevilla", text(a, "direccionSinNormalizar"));
	}

	@Test
	public void normalizarFiltersAccentsAbbreviationsAndMeaninglessWords() throws Exception {
		// Avda. is expanded, the accent is dropped, DE LA is removed from the name and 41001 is
		// taken as the postal code.
		assertEquals(asList("AVENIDA", "CONSTITUCION", "2", "SEVILLA", "SEVILLA", "41001", ""),
				address(call("normalizar", "Avda. de la Constitución 2, 41001 Sevilla")));
		// A municipality of two words, then its province.
		assertEquals(asList("CALLE", "REAL UTRERA", "7", "DOS HERMANAS", "SEVILLA", "0", ""),
				address(call("normalizar", "Calle Real Utrera 7, Dos Hermanas, Sevilla")));
	}

	@Test
	public void normalizarWithTheCallersFiltersOnly() throws Exception {
		// With only the punctuation filter no type is split off, so the abbreviation and DE LA
		// stay in the upper-cased name.
		ArrayList<String> filters = new ArrayList<String>(asList("FILTER_PUNCTUATION"));
		assertEquals(asList("", "AVDA. DE LA CONSTITUCION", "2", "SEVILLA", "SEVILLA", "0", ""),
				address(call("normalizar", "Avda. de la Constitución 2, Sevilla", filters)));
	}

	@Test
	public void buscarCallejeroGivesStreetsForAnAddressWithAType() throws Exception {
		// A text with a street type gives streets only.
		Element r = call("buscarCallejero", "Calle Sierpes 12, Sevilla");
		assertEquals(asList("GeocoderCallejero"), types(r));
		assertEquals(asList("SIERPES", "12", "SEVILLA", "SEVILLA"),
				asList(text(r, "streetName"), text(r, "streetNumber"), text(r, "localityName"), text(r, "cityName")));
	}

	@Test
	public void buscarCallejeroGivesLocalitiesSedesServicesAndRoadsForABareName() throws Exception {
		// A bare name can match localities, offices, services or roads, and each kind comes back
		// as its own item type.
		Element nucleo = call("buscarCallejero", "Dos Hermanas");
		assertEquals(asList("NucleoCallejero"), types(nucleo));
		assertEquals(asList("DOS HERMANAS", "SEVILLA"), asList(text(nucleo, "nombre"), text(nucleo, "provincia")));
		assertEquals(asList("Sede", "Sede"), types(call("buscarCallejero", "consejeria")));
		assertEquals(asList("FARMACIA CONSTITUCION", "FARMACIA DEL PASEO", "FARMACIA REAL UTRERA", "FARMACIA SIERPES"),
				texts(call("buscarCallejero", "farmacia"), "alias"));
		// "A-4" is normalised to the name A and the number 4, where no road has a kilometre point,
		// so the last point of each road named like A is given.
		Element roads = call("buscarCallejero", "A-4");
		assertEquals(asList("PuntoKilometrico", "PuntoKilometrico"), types(roads));
		assertEquals(asList("3", "535"), texts(roads, "pk"));
	}

	@Test
	public void buscarCallejeroFaultsOnBlankText() throws Exception {
		// A text of blanks only counts as no search at all.
		assertFault("No se ha introducido ningún parámetro de búsqueda", "buscarCallejero", "   ");
	}

	@Test
	public void autocompletarDireccionSuggestsStreets() throws Exception {
		// A suggestion is the type and the name joined by a comma.
		assertEquals(asList("CALLE,SIERPES"), texts(call("autocompletarDireccion", "sierp", 10), "autocompletarDireccionReturn"));
	}

	@Test
	public void autocompletarDireccionWithPlaceTypeAndNumber() throws Exception {
		// A place after the comma adds the municipality code and names, and a prefix such as SEV
		// is enough.
		assertEquals(asList("CALLE,SIERPES,41091,SEVILLA,SEVILLA"),
				texts(call("autocompletarDireccion", "SIERPES, SEVILLA (SEVILLA)", 10), "autocompletarDireccionReturn"));
		assertEquals(asList("CALLE,SIERPES,41091,SEVILLA,SEVILLA"),
				texts(call("autocompletarDireccion", "SIERPES, SEV", 10), "autocompletarDireccionReturn"));
		assertEquals(asList("AVENIDA,DE LA CONSTITUCION"),
				texts(call("autocompletarDireccion", "Avenida Constitución", 10), "autocompletarDireccionReturn"));
		// The only CONSTITUCION street is an AVENIDA, so asking for a CALLE finds nothing.
		assertEquals(asList(), texts(call("autocompletarDireccion", "CALLE CONST", 10), "autocompletarDireccionReturn"));
		// A number after the name is kept at the end of the suggestion.
		assertEquals(asList("CALLE,SIERPES,12"), texts(call("autocompletarDireccion", "SIERPES 12", 10), "autocompletarDireccionReturn"));
	}

	@Test
	public void autocompletarDireccionFaultsOnShortTextOrNoLimit() throws Exception {
		// A text under three characters and a null limit are both faults.
		assertFault("longitud menor que 3", "autocompletarDireccion", "SI", 10);
		assertFault("límite de consulta nulo", "autocompletarDireccion", "SIERP", null);
	}
}
