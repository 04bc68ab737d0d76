/*
 * Replacement for org.geotools.feature.FeatureCollection of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.feature;

import java.util.List;

/**
 * The features a query read.
 */
public class FeatureCollection<T, F> {

	private final List<F> features;

	public FeatureCollection(List<F> features) {
		this.features = features;
	}

	public FeatureIterator<F> features() {
		return new FeatureIterator<F>(features.iterator());
	}
}
