package es.pelvovio.callejero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.Test;

public class LetterPairSimilarityTest {

	private static final double UMBRAL = Double.parseDouble(ResourceBundle.getBundle("configuracion").getString("umbral"));

	@Test
	public void compareStringsByLetterPairs() {
		assertEquals(1.0, LetterPairSimilarity.compareStrings("Sierpes", "SIERPES"), 0);
		// SI IE ER RP PE EZ against SI IE ER RP PE ES: 2 * 5 / 12.
		assertEquals(10.0 / 12, LetterPairSimilarity.compareStrings("SIERPEZ", "SIERPES"), 1e-9);
		assertTrue(LetterPairSimilarity.compareStrings("SIERPEZ", "SIERPES") > UMBRAL);
		assertTrue(LetterPairSimilarity.compareStrings("SIERPES", "CONSTITUCION") < UMBRAL);
		// Pairs are taken inside each word only.
		assertEquals(0.0, LetterPairSimilarity.compareStrings("AB CD", "BC"), 0);
	}

	@Test
	public void calculaParecidoWeighsOnlyWhatTheRequestGives() {
		assertEquals(1.0, LetterPairSimilarity.calculaParecido("SIERPES", "SIERPES", "CALLE", "CALLE", "12", "12.0"), 1e-9);
		assertEquals(1.0, LetterPairSimilarity.calculaParecido("SIERPES", "SIERPES", "", "AVENIDA", "", "3"), 1e-9);
		assertTrue(LetterPairSimilarity.calculaParecido("SIERPES", "SIERPES", "CALLE", "CALLE", "12", "14") >= UMBRAL);
		assertTrue(LetterPairSimilarity.calculaParecido("SIERPES", "FERIA", "CALLE", "CALLE", "12", "12") < UMBRAL);
		// An empty number of the result does not match the asked one.
		assertTrue(LetterPairSimilarity.calculaParecido("SIERPES", "SIERPES", "", "", "12", "") < 1.0);
	}
}
