/*
 * Replacement for org.opengis.filter.Filter of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.opengis.filter;

/**
 * A bounding box filter on a geometry property, the only filter this project builds. An empty
 * property name stands for the table's geometry column.
 */
public class Filter {

	public final String propertyName;
	public final double minx, miny, maxx, maxy;
	public final String srs;

	Filter(String propertyName, double minx, double miny, double maxx, double maxy, String srs) {
		this.propertyName = propertyName;
		this.minx = minx;
		this.miny = miny;
		this.maxx = maxx;
		this.maxy = maxy;
		this.srs = srs;
	}
}
