/*
 * Integration tests of the sede electronica operations: unit types, buildings, organisational
 * units with their parents and children, central offices and the paged office search. Results are
 * read through unitNames when units nest other units, so only the top names count. In the expected
 * data, SERVICIO DE CONSERVACION lies under DIRECCION GENERAL DE CARRETERAS, which lies under
 * CONSEJERIA DE FOMENTO.
 */
package es.pelvovio.callejero.service.ws;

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
 * Organisational units, buildings and offices of the sede electronica (jobs 21 to 28), called over
 * SOAP on the running service.
 */
public class SedeIT {

	/** The names directly inside each item, leaving out those of nested parents and offices. */
	static List<String> unitNames(Element array) {
		// items gives child elements, so only the nombre of each item itself is collected, not the
		// nombre of elements nested deeper.
		List<String> names = new ArrayList<String>();
		for (Element item : items(array)) {
			for (Element child : items(item)) {
				if (child.getLocalName().equals("nombre")) {
					names.add(child.getTextContent());
				}
			}
		}
		return names;
	}

	@Test
	public void unitTypesAllOrOne() throws Exception {
		// Type 2 on its own is DIRECCION GENERAL.
		assertEquals(asList("CONSEJERIA", "DIRECCION GENERAL", "SERVICIO"), texts(call("getAllTypeOrganitazionalUnit"), "tipo"));
		assertEquals(asList("DIRECCION GENERAL"), texts(call("getTypeOrganitazionalUnit", "2"), "tipo"));
	}

	@Test
	public void getBuildingByStreetAndProvince() throws Exception {
		// Only the street and the province are given, and the street matches whatever its case.
		Element b = call("getBuilding", "sierpes", "Sevilla", "", "", "", "", "", "");
		assertEquals(asList("EDIFICIO SIERPES", "SIERPES", "10", "SEVILLA", "Sevilla", "41004", "235410.0"), asList(text(b, "nombre"),
				text(b, "via"), text(b, "numPortal"), text(b, "municipio"), text(b, "provincia"), text(b, "distritoPostal"), text(b, "coordX")));
	}

	@Test
	public void getBuildingNarrowedByEveryOtherField() throws Exception {
		// With every field given and agreeing, building 2 is still found; a different number or
		// province rules it out.
		assertEquals(asList("2"), texts(call("getBuilding", "constitucion", "Sevilla", "2", "AVENIDA", "edificio constitucion",
				"sevilla", "41001", "a"), "idEdificio"));
		assertEquals(asList(), texts(call("getBuilding", "constitucion", "Sevilla", "3", "", "", "", "", ""), "idEdificio"));
		assertEquals(asList(), texts(call("getBuilding", "constitucion", "Huelva", "", "", "", "", "", ""), "idEdificio"));
	}

	@Test
	public void getOrganitazionalUnitWithTypeParentAndOffice() throws Exception {
		// A name fragment finds the unit, which comes back with its type, its parent's name and
		// the street where it sits.
		Element u = call("getOrganitazionalUnit", "", "carreteras", "", "", "");
		assertEquals(asList("DIRECCION GENERAL DE CARRETERAS"), unitNames(u));
		assertEquals(asList("DIRECCION GENERAL", "CONSEJERIA DE FOMENTO", "SIERPES"),
				asList(text(u, "tipo"), text(u, "padre"), text(u, "nombre_via")));
	}

	@Test
	public void getOrganitazionalUnitFilters() throws Exception {
		assertEquals(asList("DIRECCION GENERAL DE CARRETERAS", "DIRECCION GENERAL DE VIVIENDA"),
				unitNames(call("getOrganitazionalUnit", "2", "direccion", "1", "", "")));
		// Either of the last two arguments alone selects the Huelva units, whatever the case of
		// the value. Given together they must agree, since Sevilla with HUELVA gives nothing.
		assertEquals(asList("CONSEJERIA DE SALUD", "SERVICIO PROVINCIAL DE SALUD"),
				unitNames(call("getOrganitazionalUnit", "", "", "", "Huelva", "")));
		assertEquals(asList("CONSEJERIA DE SALUD", "SERVICIO PROVINCIAL DE SALUD"),
				unitNames(call("getOrganitazionalUnit", "", "", "", "", "HUELVA")));
		assertEquals(asList("CONSEJERIA DE FOMENTO", "DIRECCION GENERAL DE CARRETERAS", "DIRECCION GENERAL DE VIVIENDA",
				"SERVICIO DE CONSERVACION"), unitNames(call("getOrganitazionalUnit", "", "", "", "Sevilla", "SEVILLA")));
		assertEquals(asList(), unitNames(call("getOrganitazionalUnit", "", "", "", "Sevilla", "HUELVA")));
	}

	@Test
	public void getCentralOfficeWithItsUnitAndBuilding() throws Exception {
		// Unit 3 comes with the street of its building and its office hours.
		Element o = call("getCentralOffice", "3");
		assertEquals(asList("3", "SERVICIO DE CONSERVACION", "DE LA CONSTITUCION", "8:00-15:00"),
				asList(text(o, "id_unidad"), text(o, "nombre"), text(o, "nombre_via"), text(o, "horario")));
	}

	@Test
	public void getCentralOfficeByBuildingWithItsUnit() throws Exception {
		// Building 3 houses the central office of CONSEJERIA DE SALUD.
		Element o = call("getCentralOfficeByBuilding", "3");
		assertEquals(asList("3", "CONSEJERIA DE SALUD"), asList(text(o, "id_edificio"), text(o, "nombre")));
	}

	@Test
	public void getChildrenOrganitazionalUnitGivesEveryDescendant() throws Exception {
		// Each descendant follows its parent before the next sibling, so SERVICIO DE CONSERVACION,
		// child of the first direccion general, comes before the second.
		assertEquals(asList("DIRECCION GENERAL DE CARRETERAS", "SERVICIO DE CONSERVACION", "DIRECCION GENERAL DE VIVIENDA"),
				unitNames(call("getChildrenOrganitazionalUnit", "1")));
	}

	@Test
	public void getParentsOrganizationalUnitNearestFirst() throws Exception {
		// The parents of unit 3 run from the nearest up to the top level.
		assertEquals(asList("DIRECCION GENERAL DE CARRETERAS", "CONSEJERIA DE FOMENTO"),
				unitNames(call("getParentsOrganizationalUnit", "3")));
	}

	@Test
	public void getParentsLevel1InEitherOrder() throws Exception {
		// true sorts the top-level units by name ascending and false sorts them descending.
		assertEquals(asList("CONSEJERIA DE FOMENTO", "CONSEJERIA DE SALUD"), unitNames(call("getParentsLevel1", true)));
		assertEquals(asList("CONSEJERIA DE SALUD", "CONSEJERIA DE FOMENTO"), unitNames(call("getParentsLevel1", false)));
	}

	@Test
	public void localizarSedesOfAMunicipality() throws Exception {
		// numero, organismo and unidadOrganizativa are compared on the second office, the
		// provincial service, whose organism is the consejeria.
		Element s = call("localizarSedes", "21041", "salud", "", 10, 1, 0);
		assertEquals(asList("CONSEJERIA DE SALUD", "SERVICIO PROVINCIAL DE SALUD"), texts(s, "nombre"));
		assertEquals(asList("CONCEPCION", "3", "HUELVA", "CONSEJERIA DE SALUD", "SERVICIO"), asList(text(s, "direccion"),
				texts(s, "numero").get(1), text(s, "municipio"), texts(s, "organismo").get(1), texts(s, "unidadOrganizativa").get(1)));
	}

	@Test
	public void localizarSedesByPageOrAll() throws Exception {
		// With two per page, pages 1 and 2 split the four offices of 41091. A flag of -1 gives all
		// four at once, and page 5 lies past the end and is empty.
		assertEquals(asList("CONSEJERIA DE FOMENTO", "DIRECCION GENERAL DE CARRETERAS"),
				texts(call("localizarSedes", "41091", "", "", 2, 1, 0), "nombre"));
		assertEquals(asList("DIRECCION GENERAL DE VIVIENDA", "SERVICIO DE CONSERVACION"),
				texts(call("localizarSedes", "41091", "", "", 2, 2, 0), "nombre"));
		assertEquals(4, texts(call("localizarSedes", "41091", "", "", 2, 1, -1), "nombre").size());
		assertEquals(asList(), texts(call("localizarSedes", "41091", "", "", 2, 5, 0), "nombre"));
	}

	@Test
	public void localizarSedesOfAProvinceOrAFourCharacterCode() throws Exception {
		// Province 41 holds the same four offices as municipality 41091, and 4013, read as a
		// municipality, has none.
		assertEquals(asList("CONSEJERIA DE FOMENTO", "DIRECCION GENERAL DE CARRETERAS", "DIRECCION GENERAL DE VIVIENDA",
				"SERVICIO DE CONSERVACION"), texts(call("localizarSedes", "41", "", "", 10, 1, 0), "nombre"));
		assertEquals(asList(), texts(call("localizarSedes", "4013", "", "", 10, 1, 0), "nombre"));
	}
}
