/*
 * Replacement for org.geotools.data.DefaultQuery of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.data;

import org.opengis.filter.Filter;

/**
 * The table to read and the filter its rows must pass.
 */
public class DefaultQuery {

	private String typeName;
	private Filter filter;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
}
