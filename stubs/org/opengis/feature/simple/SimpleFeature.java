/*
 * Replacement for org.opengis.feature.simple.SimpleFeature of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.opengis.feature.simple;

import java.util.Map;

/**
 * One row of a table: its geometry, and every other column as an attribute.
 */
public class SimpleFeature {

	private final Object defaultGeometry;
	private final Map<String, Object> attributes;

	public SimpleFeature(Object defaultGeometry, Map<String, Object> attributes) {
		this.defaultGeometry = defaultGeometry;
		this.attributes = attributes;
	}

	public Object getDefaultGeometry() {
		return defaultGeometry;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
