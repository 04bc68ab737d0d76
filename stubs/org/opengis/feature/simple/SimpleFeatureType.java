/*
 * Replacement for org.opengis.feature.simple.SimpleFeatureType of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.opengis.feature.simple;

/**
 * Type of the features of a table; nothing in this project reads it.
 */
public interface SimpleFeatureType {
}
