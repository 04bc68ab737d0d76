package es.pelvovio.callejero.service.ws;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Calls operations of the running service with Axis' client and hands back the reply as DOM.
 */
public class Soap {

	private static final String URL = System.getProperty("service.url", "http://localhost:8080/services/CallejeroService");

	/**
	 * Calls the operation and returns its return element. A fault is thrown as an AxisFault.
	 */
	public static Element call(String operation, Object... args) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(URL));
		SOAPEnvelope request = new SOAPEnvelope();
		request.addBodyElement(new RPCElement("urn:CallejeroService", operation, args));
		Element response = call.invoke(request).getFirstBody().getAsDOM();
		return firstElement(response);
	}

	/**
	 * The texts of the elements named tag below e, in document order.
	 */
	public static List<String> texts(Element e, String tag) {
		List<String> texts = new ArrayList<String>();
		NodeList nodes = e.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent().trim());
		}
		return texts;
	}

	/**
	 * The text of the first element named tag below e, or null.
	 */
	public static String text(Element e, String tag) {
		List<String> texts = texts(e, tag);
		return texts.isEmpty() ? null : texts.get(0);
	}

	/**
	 * The items of an array reply.
	 */
	public static List<Element> items(Element array) {
		List<Element> items = new ArrayList<Element>();
		for (Node n = array.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				items.add((Element) n);
			}
		}
		return items;
	}

	private static Element firstElement(Element parent) {
		List<Element> children = items(parent);
		return children.isEmpty() ? null : children.get(0);
	}
}
