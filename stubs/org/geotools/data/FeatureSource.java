/*
 * Replacement for org.geotools.data.FeatureSource of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;

public interface FeatureSource<T, F> {

	FeatureCollection<T, F> getFeatures(DefaultQuery query) throws IOException;
}
