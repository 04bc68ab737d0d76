/*
 * Replacement for org.geotools.jdbc.JDBCDataStore of GeoTools/GeoAPI, which no package registry reachable here serves. It holds
 * only the members that this project calls, written from those calls.
 */
package org.geotools.jdbc;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

/**
 * Reads the rows of a spatial table whose geometry falls in a bounding box, from PostGIS or from
 * Oracle Spatial. The geometry is read into JTS and every other column becomes an attribute.
 */
public class JDBCDataStore {

	private static final String WKT = "wkt_geometry";

	private final DataSource dataSource;
	private final boolean oracle;
	/** Opened by the first query and held until dispose. */
	private Connection connection;
	/** Geometry columns already looked up, by table and property name. */
	private final Map<String, String> columns = new HashMap<String, String>();

	JDBCDataStore(DataSource dataSource, boolean oracle) {
		this.dataSource = dataSource;
		this.oracle = oracle;
	}

	public FeatureSource<SimpleFeatureType, SimpleFeature> getFeatureSource(final String typeName) throws IOException {
		return new FeatureSource<SimpleFeatureType, SimpleFeature>() {
			public FeatureCollection<SimpleFeatureType, SimpleFeature> getFeatures(DefaultQuery query) throws IOException {
				try {
					return new FeatureCollection<SimpleFeatureType, SimpleFeature>(read(typeName, query.getFilter()));
				} catch (SQLException e) {
					throw new IOException(e);
				} catch (ParseException e) {
					throw new IOException(e);
				}
			}
		};
	}

	public void dispose() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// Nothing more to release.
			}
			connection = null;
		}
	}

	private List<SimpleFeature> read(String table, Filter box) throws SQLException, ParseException {
		int srid = Integer.parseInt(box.srs.substring(box.srs.indexOf(':') + 1));
		WKTReader reader = new WKTReader(new GeometryFactory(new PrecisionModel(), srid));
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		if (connection == null) {
			connection = dataSource.getConnection();
		}
		// The table and column names go into the SQL only once the geometry metadata knows them.
		String column = columns.get(table + "." + box.propertyName);
		if (column == null) {
			column = geometryColumn(table, box.propertyName);
			columns.put(table + "." + box.propertyName, column);
		}
		String sql;
		Object[] params;
		if (oracle) {
			sql = "SELECT t.*, SDO_UTIL.TO_WKTGEOMETRY(t." + column + ") AS " + WKT + " FROM " + table + " t WHERE SDO_FILTER(t."
					+ column + ", SDO_GEOMETRY(2003, ?, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 3), SDO_ORDINATE_ARRAY(?, ?, ?, ?))) = 'TRUE'";
			params = new Object[] { srid, box.minx, box.miny, box.maxx, box.maxy };
		} else {
			sql = "SELECT t.*, ST_AsText(t." + column + ") AS " + WKT + " FROM " + table + " t WHERE t." + column
					+ " && ST_MakeEnvelope(?, ?, ?, ?, ?)";
			params = new Object[] { box.minx, box.miny, box.maxx, box.maxy, srid };
		}
		PreparedStatement stm = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			stm.setObject(i + 1, params[i]);
		}
		ResultSet rs = stm.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				String name = md.getColumnLabel(i).toLowerCase();
				if (!name.equals(WKT) && !name.equalsIgnoreCase(column)) {
					attributes.put(name, rs.getObject(i));
				}
			}
			features.add(new SimpleFeature(reader.read(rs.getString(WKT)), attributes));
		}
		stm.close();
		return features;
	}

	/**
	 * The table's geometry column named propertyName, or its geometry column when propertyName is
	 * empty.
	 */
	private String geometryColumn(String table, String propertyName) throws SQLException {
		String sql = oracle
				? "SELECT column_name FROM user_sdo_geom_metadata WHERE table_name = UPPER(?) AND (column_name = UPPER(?) OR ? IS NULL)"
				: "SELECT f_geometry_column FROM geometry_columns WHERE f_table_name = ? AND (f_geometry_column = ? OR ? = '')";
		PreparedStatement stm = connection.prepareStatement(sql);
		stm.setString(1, table);
		stm.setString(2, propertyName);
		stm.setString(3, propertyName);
		ResultSet rs = stm.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("No geometry column " + propertyName + " in table " + table);
			}
			return rs.getString(1);
		} finally {
			stm.close();
		}
	}
}
