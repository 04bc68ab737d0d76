/*
 * Replacement for org.geotools.feature.FeatureIterator of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.feature;

import java.util.Iterator;

public class FeatureIterator<F> {

	private final Iterator<F> iterator;

	FeatureIterator(Iterator<F> iterator) {
		this.iterator = iterator;
	}

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public F next() {
		return iterator.next();
	}

	public void close() {
	}
}
