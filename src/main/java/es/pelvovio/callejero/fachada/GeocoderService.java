/*
 * Parses a geocoder XML response into result objects by two routes. procesaResultado returns a
 * LinkedList of Via entries tagged ExactMatch or PartialMatch, and stays empty when ReaderUtils
 * finds a NoMatch child under the root. procesaResultadoObjetos returns a GeocoderResult array
 * with exact entries before partial ones, or a single NOMATCH entry when there are none. Each
 * match element is copied field by field by getResult or getGeocoderResult. Parse or read failures
 * are printed and leave the empty list or zero-length array already built.
 */
package es.pelvovio.callejero.fachada;

import es.pelvovio.callejero.dto.GeocoderResult;
import es.pelvovio.callejero.dto.Via;
import es.pelvovio.fass.util.ReaderUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GeocoderService {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = Logger.getLogger("es.pelvovio.fass.gis");
	
	/**
	 * Both match kinds are searched under the same root, so exact entries always come before
	 * partial ones in the list.
	 */
	public LinkedList procesaResultado(String sb) {
		LinkedList listaElementos = new LinkedList();
		
		Element elem = null;
		NodeList nodes = null;
		try {
			LOGGER.fine("Geocoder response:\n"+sb);
			// The text is encoded as UTF-8 bytes, which matches what the parser assumes when the
			// XML declaration names no encoding.
			ByteArrayInputStream bais = new ByteArrayInputStream(sb.getBytes("UTF8"));
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// No DOCTYPE declarations, so no external entities are resolved
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = docFactory.newDocumentBuilder().parse(bais);
			Element main = doc.getDocumentElement();
			Element tmp = ReaderUtils.getChildElement(main, "NoMatch");
			if(tmp == null) {
				// getElementsByTagName matches at any depth below the root, not only direct
				// children, and returns nodes in document order.
				nodes = main.getElementsByTagName("ExactMatch");
				for(int i = 0; i < nodes.getLength(); i++) {
					elem = (Element)nodes.item(i);
					Via result = getResult(elem, true);
					result.setTipoResultado("ExactMatch");
					listaElementos.add(result);
				}
				nodes = main.getElementsByTagName("PartialMatch");
				for(int i = 0; i < nodes.getLength(); i++) {
					elem = (Element)nodes.item(i);
					Via result = getResult(elem, false);
					result.setTipoResultado("PartialMatch");
					listaElementos.add(result);
				}
			} else {
				LOGGER.fine("Geocoder result: NoMatch");
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return listaElementos;
	}
	/**
	 * The array is sized to the exact count plus the partial count, and cont fills it in that
	 * order. For example, 2 ExactMatch and 1 PartialMatch give a length-3 array with indices 0–1
	 * EXACT and index 2 PARTIAL. A parse failure returns the initial zero-length array.
	 */
	public GeocoderResult[] procesaResultadoObjetos(String sb) {
		GeocoderResult[] listaElementos = new GeocoderResult[0];
		Element elem = null;
		NodeList nodes = null;
		NodeList nodesPartial = null;
		try {
			LOGGER.fine("Geocoder response:\n"+sb);
			ByteArrayInputStream bais = new ByteArrayInputStream(sb.getBytes("UTF8"));
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// No DOCTYPE declarations, so no external entities are resolved
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = docFactory.newDocumentBuilder().parse(bais);
			Element main = doc.getDocumentElement();
			nodes = main.getElementsByTagName("ExactMatch");
			nodesPartial = main.getElementsByTagName("PartialMatch");	
			listaElementos = new GeocoderResult[nodes.getLength()+nodesPartial.getLength()];
			int cont=0;
			for(int i = 0; i < nodes.getLength(); i++) {
				elem = (Element)nodes.item(i);
				GeocoderResult result = getGeocoderResult(elem,true);
				listaElementos[cont] = result;
				cont++;
			}
			for(int i = 0; i < nodesPartial.getLength(); i++) {
				elem = (Element)nodesPartial.item(i);
				GeocoderResult result = getGeocoderResult(elem,false);
				listaElementos[cont] = result;
				cont++;
			}
			// cont is 0 only when both node lists were empty, so the zero-length array is replaced
			// by one NOMATCH entry.
			if(cont==0){
				LOGGER.fine("Geocoder result: NoMatch");
				GeocoderResult result = new GeocoderResult();
				result.setResultType("NOMATCH");	
				// getNodeValue gives text only when the root's first child is a text node; for an
				// element child it returns null.
				if(main.hasChildNodes() && main.getFirstChild() != null )
					result.setNoMatchInfo(main.getFirstChild().getNodeValue());
				listaElementos = new GeocoderResult[1];
				listaElementos[0]=result;
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return listaElementos;
	}
	
	

	/**
	 * Copies the text of each child that is present into a Via; a missing child leaves that setter
	 * uncalled. A NumberFormatException from non-numeric text is not among the caller's catch
	 * clauses and propagates out.
	 */
	private Via getResult(Element elem, boolean isExact) {
		Via result = new Via();
		if(ReaderUtils.getChildText(elem, "CoordinateX") != null)
			result.setCoordenadaX(Double.parseDouble(ReaderUtils.getChildText(elem, "CoordinateX")));
		if(ReaderUtils.getChildText(elem, "CoordinateY") != null)
			result.setCoordenadaY(Double.parseDouble(ReaderUtils.getChildText(elem, "CoordinateY")));
		if(ReaderUtils.getChildText(elem, "StreetName") != null)
			result.setNombre(ReaderUtils.getChildText(elem, "StreetName"));
		if(ReaderUtils.getChildText(elem, "StreetNumber") != null)
			result.setNumero((int) Double.parseDouble(ReaderUtils.getChildText(elem, "StreetNumber")));
		if(ReaderUtils.getChildText(elem, "StreetType") != null)
			result.setTipo(ReaderUtils.getChildText(elem, "StreetType"));
		if(ReaderUtils.getChildText(elem, "Locality") != null)
			result.setMunicipio(ReaderUtils.getChildText(elem, "Locality"));		
		if(ReaderUtils.getChildText(elem, "Rotulo") != null)
			result.setRotulo(ReaderUtils.getChildText(elem, "Rotulo"));
		if(ReaderUtils.getChildText(elem, "Letra") != null)
			result.setLetra(ReaderUtils.getChildText(elem, "Letra"));
		if(ReaderUtils.getChildText(elem, "Similarity") != null)
			result.setSimilarity(Double.parseDouble(ReaderUtils.getChildText(elem, "Similarity")));
		return result;
	}
	
	
	/**
	 * Maps the same children as getResult onto a GeocoderResult, adds MatchLevel, and sets the
	 * result type from isExact.
	 */
	public GeocoderResult getGeocoderResult(Element elem, boolean isExact) {
		GeocoderResult result = new GeocoderResult();

		if (ReaderUtils.getChildText(elem, "CoordinateX") != null)
			result.setCoordinateX(Double.parseDouble(ReaderUtils.getChildText(
					elem, "CoordinateX")));
		if (ReaderUtils.getChildText(elem, "CoordinateY") != null)
			result.setCoordinateY(Double.parseDouble(ReaderUtils.getChildText(
					elem, "CoordinateY")));
		if (ReaderUtils.getChildText(elem, "StreetName") != null)
			result.setStreetName(ReaderUtils.getChildText(elem, "StreetName"));
		if (ReaderUtils.getChildText(elem, "StreetNumber") != null)
			result.setStreetNumber((int) Double.parseDouble(ReaderUtils.getChildText(
					elem, "StreetNumber")));
		if (ReaderUtils.getChildText(elem, "StreetType") != null)
			result.setStreetType(ReaderUtils.getChildText(elem, "StreetType"));
		if (ReaderUtils.getChildText(elem, "Locality") != null)
			result.setLocality(ReaderUtils.getChildText(elem, "Locality"));
		if (ReaderUtils.getChildText(elem, "Rotulo") != null)
			result.setRotulo(ReaderUtils.getChildText(elem, "Rotulo"));
		if (ReaderUtils.getChildText(elem, "Letra") != null)
			result.setLetra(ReaderUtils.getChildText(elem, "Letra"));
		if (ReaderUtils.getChildText(elem, "Similarity") != null)
			result.setSimilarity(Double.parseDouble(ReaderUtils.getChildText(
					elem, "Similarity")));
		if (ReaderUtils.getChildText(elem, "MatchLevel") != null)
			result
					.setMatchLevel(ReaderUtils.getChildText(elem, "MatchLevel"));

		// These labels differ from the "ExactMatch"/"PartialMatch" tags that procesaResultado puts
		// on Via results.
		if (isExact)
			result.setResultType("EXACT");
		else
			result.setResultType("PARTIAL");

		return result;
	}
}
