package es.pelvovio.callejero.fachada;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;

import java.util.logging.Logger;

public class StreetSegment {
    private static final Logger LOGGER = Logger
            .getLogger("org.vfny.geoserver.requests.readers");
    private MultiLineString geometry = null;
    /**
     * -1 means the number is unset. hasValidNumbers() rejects it.
     */
    private int fromNumber = -1;
    private int toNumber = -1;

    /**
     * The geometry must be a MultiLineString, or the cast throws ClassCastException. The same
     * applies to setGeometry.
     */
    public StreetSegment(Geometry geometry, int from, int to) {
        super();
        this.geometry = (MultiLineString) geometry;
        this.fromNumber = from;
        this.toNumber = to;
    }

    /**
     * Returns a coordinate corresponding to an interpolation between the location of 'fromNumber'
     * and 'toNumber'
     * 
     * @param streetNumber the street number to obtain its coordinate
     * @return the coordinate of the street number suplied or null if something goes wrong
     */
    public Coordinate getCoordinatesForStreetNumber(int streetNumber) {
        Coordinate coord = null;

        // Interpolation is only done for a single two-point line. Otherwise null is returned after
        // a warning.
        if (geometry.getNumGeometries() == 1) {

            LineString ls = (LineString) geometry.getGeometryN(0);
            if (ls.getNumPoints() == 2) {
                if (this.contains(streetNumber)) {
                    Point start = ls.getStartPoint();
                    Point end = ls.getEndPoint();

                    // Numbers step by 2, one side of the street. Example: from 1 to 11 gives 5
                    // inner segments, and number 7 gives coeff 3, which is 3/5 along the line.
                    // When from equals to, the divisor is 2 and coeff is 0, giving the start
                    // point. Integer division sends 4 in the range 1..11 to coeff 1.
                    int diff = Math.abs(fromNumber - toNumber);
                    int innerSegments = (diff != 0 ? diff / 2 : 2);
                    int coeff = Math.abs(streetNumber - fromNumber) / 2;

                    coord = new Coordinate();
                    coord.x = start.getCoordinate().x
                            + (coeff * ((end.getCoordinate().x - start.getCoordinate().x) / innerSegments));
                    coord.y = start.getCoordinate().y
                            + (coeff * ((end.getCoordinate().y - start.getCoordinate().y) / innerSegments));
                } else {
                    LOGGER.warning("Number not in segment");
                }

            } else {
                LOGGER.warning("Number of points > 2");
            }

        } else {
            LOGGER.warning("Number of geometries > 1");
        }

        return coord;
    }

    /**
     * Returns the coordinate in the first point this Geometry
     * @return the coordinate in the first point this Geometry
     */
    public Coordinate getFirstCoordinate() {
        Coordinate coord = null;

        if (geometry.getNumGeometries() == 1) {
            LineString ls = (LineString) geometry.getGeometryN(0);
            Point start = ls.getStartPoint();
            coord = new Coordinate();
            coord.x = start.getCoordinate().x;
            coord.y = start.getCoordinate().y;

        } else {
            LOGGER.warning("Number of geometries > 1");
        }

        return coord;
    }

    /**
     * Returns the coordinate in the last point this Geometry
     * 
     * @return the coordinate in the last point this Geometry
     */
    public Coordinate getLastCoordinate() {
        Coordinate coord = null;

        if (geometry.getNumGeometries() == 1) {
            LineString ls = (LineString) geometry.getGeometryN(0);
            // Unlike getFirstCoordinate, this requires exactly two points.
            if (ls.getNumPoints() == 2) {
                Point end = ls.getEndPoint();
                coord = new Coordinate();
                coord.x = end.getCoordinate().x;
                coord.y = end.getCoordinate().y;
            } else {
                LOGGER.warning("Number of points > 2");
            }
        } else {
            LOGGER.warning("Number of geometries > 1");
        }

        return coord;
    }

    /**
     * Checks if <code>number</code> is contained between 'fromNumber' and 'toNumber'
     * 
     * @param number The number to search for
     * @return true if found, false otherwise
     */
    public boolean contains(int number) {
        // Assumes fromNumber <= toNumber. A reversed range contains no number.
        return (this.fromNumber <= number) && (this.toNumber >= number);
    }

    public boolean hasValidNumbers() {
        return (this.fromNumber > 0) && (this.toNumber > 0);
    }

    /**
     * @return Returns the fromNumber.
     */
    public int getFromNumber() {
        return fromNumber;
    }

    /**
     * @param fromNumber The fromNumber to set.
     */
    public void setFromNumber(int fromNumber) {
        this.fromNumber = fromNumber;
    }

    /**
     * @return Returns the geometry.
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * @param geometry The geometry to set.
     */
    public void setGeometry(Geometry geometry) {
        this.geometry = (MultiLineString) geometry;
    }

    /**
     * @return Returns the toNumber.
     */
    public int getToNumber() {
        return toNumber;
    }

    /**
     * @param toNumber The toNumber to set.
     */
    public void setToNumber(int toNumber) {
        this.toNumber = toNumber;
    }
}
