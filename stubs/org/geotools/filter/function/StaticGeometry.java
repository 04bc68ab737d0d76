/*
 * Replacement for org.geotools.filter.function.StaticGeometry of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.filter.function;

import com.vividsolutions.jts.geom.Geometry;

public class StaticGeometry {

	public static double distance(Geometry arg0, Geometry arg1) {
		return arg0.distance(arg1);
	}
}
