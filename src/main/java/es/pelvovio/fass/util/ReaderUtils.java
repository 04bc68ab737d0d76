package es.pelvovio.fass.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utilidades de lectura de documentos XML.
 */
public class ReaderUtils {

	/**
	 * Devuelve el primer hijo directo de parent con el nombre dado, o null si no lo hay.
	 */
	public static Element getChildElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * Devuelve el texto, sin blancos a los lados, del primer hijo directo de parent con el nombre
	 * dado, o null si no lo hay.
	 */
	public static String getChildText(Element parent, String name) {
		Element child = getChildElement(parent, name);
		return child == null ? null : child.getTextContent().trim();
	}
}
