/*
 * Replacement for org.geotools.jdbc.JDBCDataStoreFactory of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.jdbc;

import java.io.IOException;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Makes a data store over the data source given under the DATASOURCE key.
 */
public abstract class JDBCDataStoreFactory {

	public static class Param {
		public final String key;

		public Param(String key) {
			this.key = key;
		}
	}

	public static final Param DATASOURCE = new Param("Data Source");

	private final boolean oracle;

	protected JDBCDataStoreFactory(boolean oracle) {
		this.oracle = oracle;
	}

	public JDBCDataStore createDataStore(Map params) throws IOException {
		return new JDBCDataStore((DataSource) params.get(DATASOURCE.key), oracle);
	}
}
