/*
 * Replacement for org.geotools.data.oracle.OracleNGDataStoreFactory of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.data.oracle;

import org.geotools.jdbc.JDBCDataStoreFactory;

public class OracleNGDataStoreFactory extends JDBCDataStoreFactory {

	public OracleNGDataStoreFactory() {
		super(true);
	}
}
