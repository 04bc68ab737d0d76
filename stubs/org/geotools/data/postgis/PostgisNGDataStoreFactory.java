/*
 * Replacement for org.geotools.data.postgis.PostgisNGDataStoreFactory of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.data.postgis;

import org.geotools.jdbc.JDBCDataStoreFactory;

public class PostgisNGDataStoreFactory extends JDBCDataStoreFactory {

	public PostgisNGDataStoreFactory() {
		super(false);
	}
}
