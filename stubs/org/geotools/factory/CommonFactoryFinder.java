/*
 * Replacement for org.geotools.factory.CommonFactoryFinder of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.factory;

import java.util.Map;

import org.opengis.filter.FilterFactory2;

public class CommonFactoryFinder {

	public static FilterFactory2 getFilterFactory2(Map<?, ?> hints) {
		return new FilterFactory2();
	}
}
