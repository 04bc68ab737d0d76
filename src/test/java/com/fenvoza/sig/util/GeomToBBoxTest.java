/*
 * Checks that GeomToBBox.obtenerExtent gives the smallest and largest x and y of a polygon whose
 * coordinates are all negative.
 */
package com.fenvoza.sig.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.postgis.PGgeometry;

public class GeomToBBoxTest {

	@Test
	public void extentOfAPolygonWithNegativeCoordinates() throws Exception {
		// The minima are the most negative values, x -5 and y -9.
		BBox extent = GeomToBBox.obtenerExtent(new PGgeometry("POLYGON((-5 -9,-3 -9,-3 -7,-5 -9))"));
		assertEquals(-5, extent.getXMin(), 0);
		assertEquals(-3, extent.getXMax(), 0);
		assertEquals(-9, extent.getYMin(), 0);
		assertEquals(-7, extent.getYMax(), 0);
	}
}
