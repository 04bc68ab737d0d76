package com.fenvoza.sig.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.data.oracle.OracleNGDataStoreFactory;
import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.function.StaticGeometry;
import org.geotools.jdbc.JDBCDataStore;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;

/**
 * Builds a datastore on each call from the map passed in. buffering writes the JNDI DataSource
 * into that same map, so the caller's map changes.
 */
public class Operations {
	
	@SuppressWarnings("unchecked")
	private Map parameters;
	
	/**
	 * Kept in the field after the store behind it is disposed at the end of buffering.
	 */
	FeatureSource<SimpleFeatureType, SimpleFeature> featureSource;
	
	@SuppressWarnings("unchecked")
	public Operations(Map data){
		parameters = data;
	}
			
	
	
	/** 
	 * Función que realiza un buffer sobre un punto y busca que exista al menos un elemento en dicho buffer
	 * Si la distancia no llega a llegar a su máxima valor (buffer), se ira aumentando su valor el valor del buffer
	 * hasta comprobar si existe, al menos, un punto o bien se llegue a su máximo valor (limit)
	 * 
	 * @param center: Punto sobre el cual se realiza el buffering
	 * @param typeName: Tabla que lanza la query, es necesario a la hora de montar la consulta
	 * @param buffer: Valor del buffer, es decir la distancia inicial sobre la que buscar (para luego ir aumentando de su valor)
	 * @param limit: Distancia máxima sobre la cual buscar si no se encuentra ninguta entidad geografica
	 * @return
	 * @throws IOException
	 */
	public SimpleFeature buffering(Point center, String typeName, double buffer, double limit) throws IOException{
		
		// Passes run floor(limit / buffer) times. With buffer 100 and limit 350, the box grows to
		// half-widths 100, 200 and 300. A limit below buffer means no pass and a null result.
		boolean find = false;

		//Control para la primera iteraccion es necesario que el valor sea  "0" aunque no se cumpla
		int i = 0;

		//Coordenada X del punto
		double x1 = center.getX();
		// x1,y1 is the lower-left corner and x2,y2 the upper-right. Both start at the centre and
		// move out by buffer on each pass.
		double x2 = center.getX();

		//Coordenada Y del punto;
		double y1 = center.getY();
		double y2 = center.getY();

		//Calculo del numero de bucles a realizar
		double iterations = Math.floor(limit / buffer);

		//Nombre de la columna que almacena los geometry
		String geom = "";
		
		SimpleFeature result = null;
		
		//Variables para Conexion con BBDD
		InitialContext initContext = null;
		DataSource ds = null;
		JDBCDataStore dt = null;
		
		try{	
			
			//Comprobamos que tipo de conexion se va a realizar, de ello dependera el tipo de libreria a utilizar
			if (this.parameters.get("dbtype").equals("oracle")){
				Class.forName("oracle.jdbc.driver.OracleDriver");
				initContext = new InitialContext();
				ds = (DataSource) initContext.lookup("java:/comp/env/jdbc/oragisdb");
				OracleNGDataStoreFactory factory = new OracleNGDataStoreFactory();
				// The factory takes its connection from this DataSource, placed under its
				// DATASOURCE key.
				this.parameters.put(OracleNGDataStoreFactory.DATASOURCE.key, ds);
				dt = factory.createDataStore(parameters);
				
			}else {
				Class.forName("org.postgresql.Driver");
				initContext = new InitialContext();
				ds = (DataSource) initContext.lookup("java:/comp/env/jdbc/pggisdb");
				PostgisNGDataStoreFactory factory = new PostgisNGDataStoreFactory();
				this.parameters.put(PostgisNGDataStoreFactory.DATASOURCE.key, ds);
				dt = factory.createDataStore(parameters);
			}
			
			//Obtencion de objeto FilterFactory
			FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2(null);
		
			//Obtencion del FeatureSource sobre el cual realizar la consulta
			//!!! Prestar mucha atencion al hecho de que estos elemento NO SON SERIALIZABLES
			
			this.featureSource = dt.getFeatureSource(typeName);
			
			// Stops after the first pass whose box holds any feature.
			while(!find && i < iterations){
				
				//Aumentamos el valor el buffer por cada lado
				x1 = x1 - buffer;
				x2 = x2 + buffer;
				y1 = y1 - buffer;
				y2 = y2 + buffer;
				
				//Construccion del filtro
				Filter filter  = ff.bbox(geom, x1, y1, x2, y2, "EPSG:23030");
				//Query sobre la tabla indicada en el parametro de entrada
				DefaultQuery query = new DefaultQuery();
				query.setTypeName(typeName);
				
				//Aplicacion del filtro a la consulta
				query.setFilter(filter);
				
				//Ejecucion de la consulta
				FeatureCollection collection = featureSource.getFeatures(query);
				
				//Obtencion del iterador sobre los resultados
				FeatureIterator iterator = collection.features();
				
				// Reset on each pass, but only the pass that finds something counts: the result is
				// the nearest of the features in that box.
				double minDistance = Double.MAX_VALUE;
				
				try {
				while (iterator.hasNext()) {

		    	  //Entro si encuentro al menos un registro
		    	  find= true;
		    	  
		    	  //Obtencion del elemento a partir de toda la informacion parseada
		    	  SimpleFeature feature = (SimpleFeature) iterator.next();  
		    	  
		    	  
		    	  double distanceAux = StaticGeometry.distance(center, (Geometry) feature.getDefaultGeometry());
		    	  
		    	  if (distanceAux < minDistance) {
		    		  minDistance = distanceAux;
		    		  result = feature;
		    	  }
		    	  
		    	  
				}
				} finally {
		    	iterator.close();
				}
		    
		    	
		    	//Aumentamos el numero de iteracciones para evitar que se eternicen si no se encuentra ningun elemento en un entorno muy grande
		    	i++;
			}
			
		}catch(Exception e){
				// A failure reaches the caller, so it is not taken for 'nothing found'.
				throw new IOException(e);
		}finally{
			//Cerrar DataStore
			if (dt != null){
				dt.dispose();
			}
			dt = null;
		}
		//Devuelve "null" si no encuentra nada
		return result;
	}

}
