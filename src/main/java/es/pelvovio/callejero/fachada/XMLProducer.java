/*
 * Turns a map of geocoder results into one UTF-8 XML document, returned as the only element of a
 * one-element array. produce walks the map's values and hands each ResultItem to
 * processResultItem. That method appends the item's fields to either the exact or the partial
 * buffer. sendOutput then wraps both buffers in a GeocoderResults element. The buffers live on the
 * instance and are only ever appended to, so items from one produce call carry over into the next
 * call on the same object.
 */
package es.pelvovio.callejero.fachada;

import com.vividsolutions.jts.geom.Coordinate;

import org.apache.axis.utils.XMLUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class XMLProducer {
    private StringBuilder exact = new StringBuilder();

    private StringBuilder partial = new StringBuilder();

    private StringBuilder approximate = new StringBuilder();

    /**
     * Only the map's values are read, in the map's iteration order, and each value must be a
     * ResultItem or the cast fails.
     */
    public String[] produce(Map results) throws IOException {
        ResultItem item = null;
        Iterator it = null;

        for (it = results.values().iterator(); it.hasNext();) {
            item = (ResultItem) it.next();
            processResultItem(item);
        }
        return sendOutput();
    }

    private String[] sendOutput() throws IOException {
        StringBuilder sb = new StringBuilder();
        String[] salida = new String[1];
        
       
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<GeocoderResults>");

        // Each item lands in exactly one buffer, so an empty map yields an empty NoMatch element.
        if ((exact.length() == 0) && (partial.length() == 0)) {
            sb.append("<NoMatch/>");
        }

        else {
            // Exact matches always come before partial ones, whatever order the map gave them in.
            if (this.exact.length() > 0) {
                sb.append(this.exact.toString());
            }

            if (this.partial.length() > 0) {
                sb.append(this.partial.toString());
            }

        }
        sb.append("</GeocoderResults>");
        salida[0] = sb.toString();
        return salida;

    }

    private void processResultItem(ResultItem item) {
        StringBuilder out = null;

        if (item.isExact()) {
            out = exact;
            out.append("<ExactMatch>");
        } else {
            out = partial;
            out.append("<PartialMatch>");
        }

        if (item.getStreetName() != null) {
            out.append("<StreetName>");

            // The normalized name wins over the raw name when both are set, and either one is
            // XML-escaped.
            if (item.getStreetNameSNorm() != null) {
                out.append(XMLUtils.xmlEncodeString(item.getStreetNameSNorm()));
            } else {
                out.append(XMLUtils.xmlEncodeString(item.getStreetName()));
            }

            out.append("</StreetName>");
        }

        // Negative numbers such as -1 leave out the element. A value with no fraction prints as an
        // integer, so 12.0 becomes "12" while 12.5 stays "12.5".
        if (item.getStreetNumber() > -1) {
            out.append("<StreetNumber>");

            if (((int) item.getStreetNumber()) == item.getStreetNumber()) {
                out.append((int) item.getStreetNumber());
            } else {
                out.append(item.getStreetNumber());
            }

            out.append("</StreetNumber>");
        }

        if (item.getStreetType() != null) {
            out.append("<StreetType>");
            out.append(XMLUtils.xmlEncodeString(item.getStreetType()));
            out.append("</StreetType>");
        }

        if (item.getLocality() != null) {
            out.append("<Locality>");
            out.append(XMLUtils.xmlEncodeString(item.getLocality()));
            out.append("</Locality>");
        }

        if (item.getRotulo() != null) {
            out.append("<Rotulo>");
            out.append(XMLUtils.xmlEncodeString(item.getRotulo()));
            out.append("</Rotulo>");
        }
        if (item.getLetra() != null) {
            out.append("<Letra>");
            out.append(XMLUtils.xmlEncodeString(item.getLetra()));
            out.append("</Letra>");
        }

        if (item.getGeom() != null) {
            // The geometry string is split on commas, so "x,y" gives both parts, while a string
            // without a comma adds nothing. The parts are appended as they are, without escaping.
            String[] coords = (item.getGeom()).split(",");
            if (coords.length > 1 && coords[0] != null && coords[1] != null) {
                out.append("<CoordinateX>\n");
                out.append(coords[0]);
                out.append("</CoordinateX>\n");
                out.append("<CoordinateY>\n");
                out.append(coords[1]);
                out.append("</CoordinateY>\n");
            }
        }

        // Coordenadas interpoladas del número de portal en el tramo o, si no se encontró,
        // las del primer punto del tramo
        if ((item.getSegments().size() > 0) && (item.isNameMatchExact()) && item.isSegmentFound()) {
            // Only the first segment in the collection's toArray order is used. The cast truncates
            // the street number, so 12.5 is located as 12. These elements can follow a
            // CoordinateX/CoordinateY pair already written from the geometry string.
            StreetSegment segment = (StreetSegment) item.getSegments().toArray()[0];
            // The result is null when the segment is not a single two-point line or when the
            // number lies outside its range, and then nothing is written.
            Coordinate coord = segment.getCoordinatesForStreetNumber((int) item.getStreetNumber());
            if (coord != null) {
                out.append("<CoordinateX>");
                out.append(coord.x);
                out.append("</CoordinateX>");
                out.append("<CoordinateY>");
                out.append(coord.y);
                out.append("</CoordinateY>");
            }
        } else if ((item.getSegments().size() > 0) && (item.isNameMatchExact())
                && !item.isSegmentFound()) {
            StreetSegment segment = (StreetSegment) item.getSegments().toArray()[0];
            // The result is null when the segment holds more than one geometry.
            Coordinate coord = segment.getFirstCoordinate();
            if (coord != null) {
                out.append("<CoordinateX>");
                out.append(coord.x);
                out.append("</CoordinateX>");
                out.append("<CoordinateY>");
                out.append(coord.y);
                out.append("</CoordinateY>");
            }
        }

        // Name, type and number all exact gives STREET_NUMBER, and name and type gives
        // STREET_TYPE. A name match alone gives STREET_NAME, and without a name match the level is
        // UNKNOWN, however the type or number matched.
        if (item.isNameMatchExact()) {
            if (item.isTypeMatchExact()) {
                if (item.isNumberMatchExact()) {
                    out.append("<MatchLevel>");
                    out.append(MatchType.STREET_NUMBER);
                    out.append("</MatchLevel>");
                } else {
                    out.append("<MatchLevel>");
                    out.append(MatchType.STREET_TYPE);
                    out.append("</MatchLevel>");
                }
            } else {
                out.append("<MatchLevel>");
                out.append(MatchType.STREET_NAME);
                out.append("</MatchLevel>");
            }
        } else {
            out.append("<MatchLevel>");
            out.append(MatchType.UNKNOWN);
            out.append("</MatchLevel>");
        }

        // A similarity of zero or below omits the element.
        if (item.getSimilarity() > 0) {
            out.append("<Similarity>");
            out.append(item.getSimilarity());
            out.append("</Similarity>");
        }

        if (item.isExact()) {
            out.append("</ExactMatch>");
        } else {
            out.append("</PartialMatch>");
        }

    }

}
