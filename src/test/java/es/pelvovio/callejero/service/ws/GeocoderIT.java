/*
 * Integration tests of the geocoding operations of the running service. geocoder answers an XML
 * text inside its SOAP reply, and reply parses that text again before its elements are read.
 * geocoderList, geocoderMunProv and geocoderInverso answer elements that are read directly.
 * GeocoderService.procesaResultado runs locally on geocoder's text and turns it into Via objects.
 */
package es.pelvovio.callejero.service.ws;

import static es.pelvovio.callejero.service.ws.Soap.call;
import static es.pelvovio.callejero.service.ws.Soap.text;
import static es.pelvovio.callejero.service.ws.Soap.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import es.pelvovio.callejero.dto.Via;
import es.pelvovio.callejero.fachada.GeocoderService;

/**
 * Geocoding operations (jobs 13 to 16 and 29), called over SOAP on the running service.
 */
public class GeocoderIT {

	/** The XML reply of geocoder. */
	static String geocoder(String name, String number, String type, String locality) throws Exception {
		// The SOAP element holds the reply document as text, so its text content is the XML
		// itself.
		return call("geocoder", name, number, type, locality).getTextContent();
	}

	/** The document element of geocoder's reply. */
	static Element reply(String name, String number, String type, String locality) throws Exception {
		String xml = geocoder(name, number, type, locality);
		// Parsing the text again makes the elements of the nested document reachable to text and
		// getElementsByTagName.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
				.getDocumentElement();
	}

	static List<String> portal(Element r) {
		// Gives the name, number and both coordinates of the first portal in the reply.
		return asList(text(r, "StreetName"), text(r, "StreetNumber"), text(r, "CoordinateX"), text(r, "CoordinateY"));
	}

	@Test
	public void geocoderGivesThePortalAskedFor() throws Exception {
		// An exact portal is marked by one ExactMatch element and matched at StreetNumber level.
		Element r = reply("Sierpes", "12", "CALLE", "41091");
		assertEquals(1, r.getElementsByTagName("ExactMatch").getLength());
		assertEquals(asList("SIERPES", "12", "235410.0", "4142720.0"), portal(r));
		assertEquals("StreetNumber", text(r, "MatchLevel"));
	}

	@Test
	public void geocoderTakesTheNearestPortalOrTheLastForSN() throws Exception {
		// Portal 7 is absent, so portal 8 is answered as a PartialMatch together with the sign of
		// the business there.
		Element between = reply("SIERPES", "7", "", "41091");
		assertEquals(asList("SIERPES", "8", "235410.0", "4142680.0"), portal(between));
		assertEquals(1, between.getElementsByTagName("PartialMatch").getLength());
		assertEquals("FARMACIA SIERPES", text(between, "Rotulo"));
		// S/N carries no number and gives the street's last portal, 30.
		assertEquals("30", text(reply("SIERPES", "S/N", "", "41091"), "StreetNumber"));
		// The letter is read apart from the number; portal 12 stands before 12 B.
		Element letter = reply("SIERPES", "12 B", "CALLE", "41091");
		assertEquals("12", text(letter, "StreetNumber"));
		assertEquals(1, letter.getElementsByTagName("PartialMatch").getLength());
	}

	@Test
	public void geocoderReadsAFourCharacterCodeAsAMunicipality() throws Exception {
		// 4013 lacks its leading zero and still finds the portal in ALMERIA.
		assertEquals(asList("ALMERIA", "4", "548010.0", "4077040.0"), portal(reply("ALMERIA", "4", "", "4013")));
	}

	@Test
	public void geocoderPlacesANumberOnTheSectionOfAStreetWithoutPortals() throws Exception {
		// Even numbers 2-50 run along the section; the first point comes before the number's.
		Element r = reply("FERIA", "26", "CALLE", "41091");
		assertEquals(asList("FERIA", "26"), asList(text(r, "StreetName"), text(r, "StreetNumber")));
		// Two points come back on the same X, 250 apart in Y.
		assertEquals(asList("235700.0", "235700.0"), texts(r, "CoordinateX"));
		assertEquals(asList("4143000.0", "4143250.0"), texts(r, "CoordinateY"));
	}

	@Test
	public void geocoderFindsAMisspelledStreetBySimilarity() throws Exception {
		// SIERPEZ and SIERPES share five of their six letter pairs. The street is still found,
		// with a similarity under 1 and level Unknown.
		Element r = reply("SIERPEZ", "5", "CALLE", "41091");
		assertEquals(asList("SIERPES", "5", "235390.0", "4142650.0"), portal(r));
		assertTrue(Double.parseDouble(text(r, "Similarity")) < 1);
		assertEquals("Unknown", text(r, "MatchLevel"));
	}

	@Test
	public void geocoderGivesKilometrePointsByProvinceOrMunicipality() throws Exception {
		// With type AUTOVIA the name and number give a road and kilometre, here within province
		// 41.
		assertEquals(asList("A-4", "532", "241400.0", "4141400.0"), portal(reply("A-4", "532", "AUTOVIA", "41")));
		Element r = reply("A-376", "2", "CARRETERA", "41038");
		assertEquals(asList("A-376", "2", "236600.0", "4137200.0"), portal(r));
		// Locality is the province code 41, although municipality 41038 was sent.
		assertEquals("41", text(r, "Locality"));
	}

	/**
	 * Kilometre 532 is at X 241400 and 533.5 is at 242450, a step of 1050 that is three quarters
	 * of 1400, so 534 lies 1400 further on each axis.
	 */
	@Test
	public void geocoderInterpolatesADecimalKilometreBetweenItsNeighbours() throws Exception {
		// 533 is missing: 533.5 lies three quarters of the way from 532 to 534.
		assertEquals(asList("A-4", "533.5", "242450.0", "4142450.0"), portal(reply("A-4", "533.5", "AUTOVIA", "41")));
		// 13 is the last kilometre of the SE-30, and 12 is missing.
		assertEquals(asList("SE-30", "12.5", "232500.0", "4140000.0"), portal(reply("SE-30", "12.5", "AUTOVIA", "41")));
	}

	@Test
	public void geocoderNoMatchReplies() throws Exception {
		// Each failure is still an XML reply, with a NoMatch element naming the fault: a missing
		// name, an unknown municipality code or no street found.
		assertTrue(geocoder("", "1", "", "41091").contains("<NoMatch>No se han introducido correctamente los parámetros"));
		assertTrue(geocoder("SIERPES", "1", "", "99999").contains("<NoMatch>No se ha introducido correctamente el Municipio"));
		assertTrue(geocoder("INEXISTENTE", "1", "CALLE", "41091").contains("<NoMatch>No se han encontrado resultados"));
	}

	@Test
	public void geocoderListParsesTheReply() throws Exception {
		// geocoderList returns the reply already split into fields, with the match kind in
		// resultType.
		Element r = call("geocoderList", "SIERPES", "3", "CALLE", "41091");
		assertEquals(asList("SIERPES", "3", "EXACT", "StreetNumber", "235390.0", "4142630.0"), asList(text(r, "streetName"),
				text(r, "streetNumber"), text(r, "resultType"), text(r, "matchLevel"), text(r, "coordinateX"), text(r, "coordinateY")));
		// A decimal kilometre is read as its whole kilometre.
		Element pk = call("geocoderList", "A-4", "533.4", "AUTOVIA", "41");
		assertEquals("533", text(pk, "streetNumber"));
		// Only the number is cut. The coordinates stay those of 533.4, which is 1.4 of the 2 km
		// from 532 to 534, so X is 241400 + 0.7 × 1400 = 242380 and Y is 4141400 + 980.
		assertEquals(242380, Double.parseDouble(text(pk, "coordinateX")), 1e-6);
		assertEquals(4142380, Double.parseDouble(text(pk, "coordinateY")), 1e-6);
		// Text from the data is escaped in the XML reply.
		assertEquals("CAFE & BAR", text(call("geocoderList", "NUEVA", "2", "PLAZA", "41091"), "rotulo"));
		// A search with no street found gives a single NOMATCH item that carries the message.
		Element none = call("geocoderList", "NADA", "3", "CALLE", "41091");
		assertEquals(asList("NOMATCH"), texts(none, "resultType"));
		assertEquals("No se han encontrado resultados", text(none, "noMatchInfo"));
	}

	@Test
	public void geocoderMunProvResolvesTheNamesFirst() throws Exception {
		// The municipality and province names are turned into the code 21041, which comes back as
		// the locality.
		Element r = call("geocoderMunProv", "CONCEPCION", "3", "CALLE", "HUELVA", "HUELVA");
		assertEquals(asList("CONCEPCION", "3", "21041"), asList(text(r, "streetName"), text(r, "streetNumber"), text(r, "locality")));
		assertEquals("No se ha introducido correctamente la Provincia",
				text(call("geocoderMunProv", "CONCEPCION", "3", "CALLE", "HUELVA", ""), "noMatchInfo"));
		// With both names empty the municipality message is given, so a missing municipality is
		// reported ahead of a missing province.
		assertEquals("No se ha introducido correctamente el Municipio",
				text(call("geocoderMunProv", "CONCEPCION", "3", "CALLE", "", ""), "noMatchInfo"));
	}

	@Test
	public void procesaResultadoReadsAReplyIntoVias() throws Exception {
		// procesaResultado reads geocoder's XML into Via objects, with the number as an int and
		// the coordinates as doubles.
		List<?> vias = new GeocoderService().procesaResultado(geocoder("SIERPES", "7", "CALLE", "41091"));
		assertEquals(1, vias.size());
		Via v = (Via) vias.get(0);
		assertEquals(asList("SIERPES", 8, "CALLE", "41091", "FARMACIA SIERPES", "PartialMatch", 235410.0, 4142680.0),
				asList(v.getNombre(), v.getNumero(), v.getTipo(), v.getMunicipio(), v.getRotulo(), v.getTipoResultado(),
						v.getCoordenadaX(), v.getCoordenadaY()));
		// A decimal kilometre becomes its whole part, and a NoMatch reply becomes an empty list.
		assertEquals(533, ((Via) new GeocoderService().procesaResultado(geocoder("A-4", "533.4", "AUTOVIA", "41")).get(0)).getNumero());
		assertTrue(new GeocoderService().procesaResultado(geocoder("INEXISTENTE", "1", "CALLE", "41091")).isEmpty());
	}

	@Test
	public void geocoderInversoGivesTheNearestPortal() throws Exception {
		// The point lies about 3.6 m from portal 10 (2 m in X, 3 m in Y), so the match is NEAREST;
		// its exact coordinates give EXACT.
		Element near = call("geocoderInverso", 235412.0, 4142703.0);
		assertEquals(asList("SIERPES", "10", "NEAREST", "235410.0", "4142700.0"), asList(text(near, "streetName"),
				text(near, "streetNumber"), text(near, "matchLevel"), text(near, "coordinateX"), text(near, "coordinateY")));
		assertEquals("EXACT", text(call("geocoderInverso", 235410.0, 4142700.0), "matchLevel"));
	}

	@Test
	public void geocoderInversoWidensTheSearchUntilAPortalFallsInside() throws Exception {
		// The only portal near lies 250 m away, out of the first two boxes.
		Element far = call("geocoderInverso", 239250.0, 4129000.0);
		// The far portal is still found, marked NEAREST.
		assertEquals(asList("REAL UTRERA", "7", "NEAREST"), asList(text(far, "streetName"), text(far, "streetNumber"),
				text(far, "matchLevel")));
	}
}
