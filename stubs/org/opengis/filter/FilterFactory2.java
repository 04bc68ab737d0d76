/*
 * Replacement for org.opengis.filter.FilterFactory2 of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.opengis.filter;

public class FilterFactory2 {

	public Filter bbox(String propertyName, double minx, double miny, double maxx, double maxy, String srs) {
		return new Filter(propertyName, minx, miny, maxx, maxy, srs);
	}
}
