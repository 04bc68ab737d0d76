package es.pelvovio.callejero.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Parecido entre textos por sus pares de letras adyacentes.
 */
public class LetterPairSimilarity {

	/** Pesos del nombre, el tipo y el numero en calculaParecido. */
	private static final double PESO_NOMBRE = 0.7;
	private static final double PESO_TIPO = 0.15;
	private static final double PESO_NUMERO = 0.15;

	/**
	 * Likeness of two texts from 0 to 1: twice the letter pairs they share over all the pairs of
	 * both, the pairs taken inside each word and ignoring case. Equal texts give 1.
	 */
	public static double compareStrings(String a, String b) {
		List<String> pairs1 = wordLetterPairs(a);
		List<String> pairs2 = wordLetterPairs(b);
		int union = pairs1.size() + pairs2.size();
		if (union == 0) {
			return normaliza(a).equals(normaliza(b)) ? 1.0 : 0.0;
		}
		int intersection = 0;
		for (String pair : pairs1) {
			if (pairs2.remove(pair)) {
				intersection++;
			}
		}
		return (2.0 * intersection) / union;
	}

	/**
	 * How much a result looks like the request, from 0 to 1. Only the parts that the request gives
	 * count: the name weighs most, then the type and the number. Numbers compare by value, and an
	 * empty number of the result does not match.
	 */
	public static double calculaParecido(String nameRequest, String nameAttr, String typeRequest, String typeAttr,
			String numberRequest, String numberAttr) {
		double total = 0;
		double peso = 0;
		if (!normaliza(nameRequest).equals("")) {
			total += PESO_NOMBRE * compareStrings(nameRequest, nameAttr);
			peso += PESO_NOMBRE;
		}
		if (!normaliza(typeRequest).equals("")) {
			total += PESO_TIPO * compareStrings(typeRequest, typeAttr);
			peso += PESO_TIPO;
		}
		if (!normaliza(numberRequest).equals("")) {
			total += PESO_NUMERO * (mismoNumero(numberRequest, numberAttr) ? 1 : 0);
			peso += PESO_NUMERO;
		}
		return peso == 0 ? 0 : total / peso;
	}

	private static boolean mismoNumero(String a, String b) {
		try {
			return Double.parseDouble(a.trim()) == Double.parseDouble(normaliza(b));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String normaliza(String s) {
		return s == null ? "" : s.trim().toUpperCase();
	}

	private static List<String> wordLetterPairs(String s) {
		List<String> pairs = new ArrayList<String>();
		for (String word : normaliza(s).split("\\s+")) {
			for (int i = 0; i < word.length() - 1; i++) {
				pairs.add(word.substring(i, i + 2));
			}
		}
		return pairs;
	}
}
