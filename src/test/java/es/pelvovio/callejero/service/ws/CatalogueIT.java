package es.pelvovio.callejero.service.ws;

import static es.pelvovio.callejero.service.ws.Soap.call;
import static es.pelvovio.callejero.service.ws.Soap.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.apache.axis.AxisFault;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Catalogue and check operations, called over SOAP on the running service.
 */
public class CatalogueIT {

	@Test
	public void getVersionAnswersTheVersionBundle() throws Exception {
		Element v = call("getVersion");
		assertEquals("1.0", Soap.text(v, "version"));
		assertEquals("17/12/2026", Soap.text(v, "fecha"));
	}

	@Test
	public void obtenerMunicipiosListsTheProvinceByName() throws Exception {
		Element m = call("obtenerMunicipios", "41");
		assertEquals(Arrays.asList("ALCALA DE GUADAIRA", "DOS HERMANAS", "SEVILLA"), texts(m, "nombreMunicipio"));
		assertEquals(Arrays.asList("41004", "41038", "41091"), texts(m, "idMunicipio"));
	}

	@Test
	public void obtenerMunicipiosFaultsOnACodeThatIsNotTwoCharacters() throws Exception {
		try {
			call("obtenerMunicipios", "4");
			fail();
		} catch (AxisFault f) {
			assertTrue(f.getFaultString().contains("error en el codigo de provincia"));
		}
	}
}
