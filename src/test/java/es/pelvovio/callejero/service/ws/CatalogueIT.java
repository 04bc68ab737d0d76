/*
 * Integration tests that call each catalogue and check operation of the running service through
 * Soap.call and compare the texts of named elements in its reply. assertFault checks faulting
 * calls and is reused by SearchIT. The expected values come from the data the service reads, such
 * as municipalities 41004, 41038 and 41091 of province 41.
 */
package es.pelvovio.callejero.service.ws;

import static es.pelvovio.callejero.service.ws.Soap.call;
import static es.pelvovio.callejero.service.ws.Soap.text;
import static es.pelvovio.callejero.service.ws.Soap.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.axis.AxisFault;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Catalogue and check operations (jobs 1 to 12), called over SOAP on the running service.
 */
public class CatalogueIT {

	/**
	 * Passes only when the call fails with an AxisFault whose fault string contains message. The
	 * fault string is also the assertion message, so a wrong fault shows its actual text.
	 */
	static void assertFault(String message, String operation, Object... args) throws Exception {
		try {
			call(operation, args);
			// fail throws an AssertionError, not an AxisFault, so it escapes the catch below and
			// fails the test.
			fail(operation + " answered without a fault");
		} catch (AxisFault f) {
			assertTrue(f.getFaultString(), f.getFaultString().contains(message));
		}
	}

	@Test
	public void getVersionAnswersTheVersionBundle() throws Exception {
		Element v = call("getVersion");
		assertEquals("1.0", text(v, "version"));
		assertEquals("17/12/2026", text(v, "fecha"));
	}

	@Test
	public void obtenerMunicipiosListsTheProvinceByNameAndFaultsOnOtherLengths() throws Exception {
		// A two-character province code lists its municipalities sorted by name, while a
		// one-character code is a fault.
		Element m = call("obtenerMunicipios", "41");
		assertEquals(asList("ALCALA DE GUADAIRA", "DOS HERMANAS", "SEVILLA"), texts(m, "nombreMunicipio"));
		assertEquals(asList("41004", "41038", "41091"), texts(m, "idMunicipio"));
		assertFault("error en el codigo de provincia", "obtenerMunicipios", "4");
	}

	@Test
	public void obtenerTiposServiciosLeavesOutEmptyNames() throws Exception {
		assertEquals(asList("COLEGIO", "FARMACIA", "HOSPITAL"), texts(call("obtenerTiposServicios"), "nombre"));
	}

	@Test
	public void obtenerTiposViaListsEveryStreetType() throws Exception {
		assertEquals(asList("AVENIDA", "CALLE", "PASEO", "PLAZA"), texts(call("obtenerTiposVia"), "nombre"));
	}

	@Test
	public void comprobarTipoViaMatchesPartOfTheTypeAndEmptyGivesNone() throws Exception {
		assertEquals(asList("AVENIDA"), texts(call("comprobarTipoVia", "ENI"), "nombre"));
		// An empty text gives no types, not all of them.
		assertEquals(Collections.emptyList(), texts(call("comprobarTipoVia", ""), "nombre"));
	}

	@Test
	public void comprobarTipoCarreteraMatchesPartOfTheType() throws Exception {
		assertEquals(asList("AUTOVIA"), texts(call("comprobarTipoCarretera", "AUTO"), "nombre"));
		assertEquals(Collections.emptyList(), texts(call("comprobarTipoCarretera", ""), "nombre"));
	}

	@Test
	public void comprobarCodIneTakesMunicipalityOrProvinceCodes() throws Exception {
		// Five characters are read as a municipality and two as a province, while three are
		// refused.
		Element m = call("comprobarCodIne", "41091");
		assertEquals(asList("SEVILLA"), texts(m, "nombreMunicipio"));
		assertEquals("SEVILLA", text(m, "nombreProvincia"));
		assertEquals(asList("ALJARAQUE", "HUELVA"), texts(call("comprobarCodIne", "21"), "nombreMunicipio"));
		assertFault("error en el codigo de provincia o municipio", "comprobarCodIne", "123");
	}

	@Test
	public void obtenerCodINEFromMunicipalityAndProvinceNames() throws Exception {
		// The municipality name matches whatever its case. With the municipality empty the
		// province code is answered, and with the province empty nothing is.
		assertEquals("41038", call("obtenerCodINE", "SEVILLA", "dos hermanas").getTextContent());
		assertEquals("21", call("obtenerCodINE", "HUELVA", "").getTextContent());
		assertEquals("", call("obtenerCodINE", "", "SEVILLA").getTextContent());
	}

	@Test
	public void getAllProvincesInEitherOrder() throws Exception {
		// true sorts the names ascending and false sorts them descending.
		assertEquals(asList("ALMERIA", "HUELVA", "SEVILLA"), texts(call("getAllProvinces", true), "nombre"));
		assertEquals(asList("SEVILLA", "HUELVA", "ALMERIA"), texts(call("getAllProvinces", false), "nombre"));
	}

	@Test
	public void localizarNucleosGivesExtentsAndPages() throws Exception {
		// A last argument of -1 ignores the page size and page, as the call below with size 2
		// still giving six names shows.
		Element all = call("localizarNucleos", "dos", 0, 0, -1);
		assertEquals(asList("DOS HERMANAS"), texts(all, "nombre"));
		assertEquals(asList("238000.0", "240000.0", "4128000.0", "4130000.0"),
				asList(text(all, "XMin"), text(all, "XMax"), text(all, "YMin"), text(all, "YMax")));
		// Ordered by municipality code, then name: 21041, 21041, 41038, 41038, 41091, 41091.
		assertEquals(asList("HUELVA", "LA ORDEN"), texts(call("localizarNucleos", "", 2, 1, 0), "nombre"));
		assertEquals(6, texts(call("localizarNucleos", "", 2, 1, -1), "nombre").size());
		// Paging through every nucleus shows each one with a geometry once.
		List<String> paged = new ArrayList<String>();
		// With three per page, pages 1 and 2 hold all six nuclei and page 3 adds none, so no
		// nucleus repeats or is lost between pages.
		for (int pagina = 1; pagina <= 3; pagina++) {
			paged.addAll(texts(call("localizarNucleos", "", 3, pagina, 0), "nombre"));
		}
		assertEquals(asList("HUELVA", "LA ORDEN", "DOS HERMANAS", "MONTEQUINTO", "BELLAVISTA", "SEVILLA"), paged);
		// SEVILLA ESTE has no geometry and is left out.
		assertEquals(asList("SEVILLA"), texts(call("localizarNucleos", "sevilla", 0, 0, -1), "nombre"));
	}

	@Test
	public void localizarServiciosByMunicipalityProvinceAndPage() throws Exception {
		// The code, name and province come first, then page size, page and the same last flag as
		// localizarNucleos. Lower-case farmacia still matches. With page size 1, page 2 of
		// province 41 is its second pharmacy.
		Element s = call("localizarServicios", "41091", "farmacia", "", 10, 1, 0);
		assertEquals(asList("FARMACIA CONSTITUCION", "FARMACIA SIERPES"), texts(s, "alias"));
		assertEquals(asList("235620.0", "4141900.0"), asList(text(s, "x"), text(s, "y")));
		// A 4-character code is a municipality missing its leading zero.
		assertEquals(asList("FARMACIA DEL PASEO"), texts(call("localizarServicios", "4013", "", "", 10, 1, 0), "alias"));
		// codProv is read when codine is empty.
		assertEquals(asList("FARMACIA REAL UTRERA"), texts(call("localizarServicios", "", "FARMACIA", "41", 1, 2, 0), "alias"));
	}

	@Test
	public void localizarCarreterasAtAKilometreOrTheFirstOfEachRoad() throws Exception {
		// Giving both a road and a kilometre answers that single point, with its province and
		// coordinates.
		Element pk = call("localizarCarreteras", "A-4", "532", 10, 1, 0);
		assertEquals(asList("A-4", "532", "SEVILLA", "241400.0", "4141400.0"),
				asList(text(pk, "carretera"), text(pk, "pk"), text(pk, "provincia"), text(pk, "x"), text(pk, "y")));
		// An empty kilometre gives the first point of each road whose name holds A: kilometre 1 of
		// A-376 and kilometre 530 of A-4.
		Element first = call("localizarCarreteras", "A", "", 10, 1, 0);
		assertEquals(asList("A-376", "A-4"), texts(first, "carretera"));
		assertEquals(asList("1", "530"), texts(first, "pk"));
		// Nothing at kilometre 533, so the search is repeated without it and gives the last one.
		assertEquals(asList("535"), texts(call("localizarCarreteras", "A-4", "533", 10, 1, 0), "pk"));
	}
}
