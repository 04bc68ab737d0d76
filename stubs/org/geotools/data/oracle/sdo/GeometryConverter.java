/*
 * Replacement for org.geotools.data.oracle.sdo.GeometryConverter of GeoTools, which no package
 * registry reachable here serves. It holds only the members that this project calls, written from
 * those calls.
 */
package org.geotools.data.oracle.sdo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

/**
 * Turns an Oracle SDO_GEOMETRY into a JTS geometry: points, lines and polygons, single or multiple,
 * in two or more dimensions (only X and Y are kept).
 */
public class GeometryConverter {

	private final GeometryFactory factory;

	/**
	 * The connection argument is ignored in this stub, unlike GeoTools, whose converter keeps it
	 * to build SDO_GEOMETRY structs when writing geometries back.
	 */
	public GeometryConverter(OracleConnection connection, GeometryFactory factory) {
		this.factory = factory;
	}

	public Geometry asGeometry(STRUCT sdoGeometry) throws SQLException {
		if (sdoGeometry == null) {
			return null;
		}
		// SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO, SDO_ORDINATES
		Object[] attributes = sdoGeometry.getAttributes();
		int gtype = ((Number) attributes[0]).intValue();
		int dimensions = Math.max(gtype / 1000, 2);
		int type = gtype % 100;
		if (attributes[2] != null) {
			Object[] point = ((STRUCT) attributes[2]).getAttributes();
			return factory.createPoint(new Coordinate(((Number) point[0]).doubleValue(), ((Number) point[1]).doubleValue()));
		}
		int[] elemInfo = toInts(((ARRAY) attributes[3]).getDoubleArray());
		double[] ordinates = ((ARRAY) attributes[4]).getDoubleArray();

		List<Point> points = new ArrayList<Point>();
		List<LineString> lines = new ArrayList<LineString>();
		List<Polygon> polygons = new ArrayList<Polygon>();
		LinearRing shell = null;
		List<LinearRing> holes = new ArrayList<LinearRing>();
		for (int e = 0; e < elemInfo.length; e += 3) {
			int start = elemInfo[e] - 1;
			int end = e + 3 < elemInfo.length ? elemInfo[e + 3] - 1 : ordinates.length;
			int etype = elemInfo[e + 1];
			int interpretation = elemInfo[e + 2];
			Coordinate[] coords = coordinates(ordinates, start, end, dimensions);
			if (etype == 1) {
				for (Coordinate c : coords) {
					points.add(factory.createPoint(c));
				}
			} else if (etype == 2) {
				lines.add(factory.createLineString(coords));
			} else if (etype % 1000 == 3) {
				if (interpretation == 3) {
					// Rectangle given by its lower-left and upper-right corners.
					coords = new Coordinate[] { coords[0], new Coordinate(coords[1].x, coords[0].y), coords[1],
							new Coordinate(coords[0].x, coords[1].y), coords[0] };
				}
				LinearRing ring = factory.createLinearRing(coords);
				if (etype == 1003) {
					if (shell != null) {
						polygons.add(factory.createPolygon(shell, holes.toArray(new LinearRing[0])));
						holes.clear();
					}
					shell = ring;
				} else {
					holes.add(ring);
				}
			}
		}
		if (shell != null) {
			polygons.add(factory.createPolygon(shell, holes.toArray(new LinearRing[0])));
		}

		switch (type) {
		case 1:
			return points.get(0);
		case 2:
			return lines.get(0);
		case 3:
			return polygons.get(0);
		case 5:
			return factory.createMultiPoint(points.toArray(new Point[0]));
		case 6:
			return factory.createMultiLineString(lines.toArray(new LineString[0]));
		case 7:
			return factory.createMultiPolygon(polygons.toArray(new Polygon[0]));
		default:
			// A collection, whose SDO_GTYPE ends in 4, falls through to this exception in this
			// stub, whereas GeoTools turns it into a GeometryCollection.
			throw new SQLException("SDO_GTYPE " + gtype + " is not supported");
		}
	}

	private static Coordinate[] coordinates(double[] ordinates, int start, int end, int dimensions) {
		Coordinate[] coords = new Coordinate[(end - start) / dimensions];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new Coordinate(ordinates[start + i * dimensions], ordinates[start + i * dimensions + 1]);
		}
		return coords;
	}

	private static int[] toInts(double[] values) {
		int[] ints = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			ints[i] = (int) values[i];
		}
		return ints;
	}
}
