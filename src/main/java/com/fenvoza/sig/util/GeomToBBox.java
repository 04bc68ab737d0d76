package com.fenvoza.sig.util;

import org.postgis.Geometry;
import org.postgis.MultiPolygon;
import org.postgis.PGgeometry;
import org.postgis.Point;
import org.postgis.Polygon;

/**
 * 
 *         Clase que implementa metodos para obtener un objeto BBOX o GeoPoint
 *         a partir de un objeto PGgeometry de Postgis.
 */
public class GeomToBBox {

	/**
	 * Método para obtener el objeto BBox que representa la caja que contiene al
	 * objeto PGgeometry pasado en el argumento
	 * 
	 * @param geom
	 * @return caja que contiene al objeto <CODE>PGgeometry</CODE> pasado como argumento
	 */
	public static  BBox obtenerExtent(PGgeometry geom){
		// Returns null only for a null argument. Any type other than POLYGON or MULTIPOLYGON gets
		// the box with its starting values, and no point is read.
		BBox extent=null;
		//Si el objeto PGgeometry que se pasa por argumento es nulo devolvemos null
		if (geom==null){
		 return null;	
		}
		//Creamos el objeto BBox contenedor del extent y le ponemos valores sobredimensionados
		extent=new BBox();
		// Minimums start high and maximums low, so the first point sets them all, whatever its
		// sign. Points (5,7) and (3,9) give X 3..5 and Y 7..9.
		extent.setXMin(999999999);
		extent.setYMin(999999999);
		extent.setXMax(-999999999);
		extent.setYMax(-999999999);
		//El objeto geom puede ser Polygon o MultiPolygon, hacemos el tratamiento adecuado para cada uno de los casos
		if(geom.getGeoType()==Geometry.POLYGON ){
			Polygon pol =(Polygon)geom.getGeometry();
			int nNumPuntosPol=0,nNumPuntosPolActual=0;
			nNumPuntosPol=pol.numPoints();
			Point punto;
			//Recorremos todos los puntos del Polygon y obtenemos su extent
			for (nNumPuntosPolActual=0;nNumPuntosPolActual<nNumPuntosPol;nNumPuntosPolActual++){
				punto=pol.getPoint(nNumPuntosPolActual);
				if(punto.x>extent.getXMax()) extent.setXMax(punto.x);
				if(punto.x<extent.getXMin()) extent.setXMin(punto.x);
				if(punto.y>extent.getYMax()) extent.setYMax(punto.y);
				if(punto.y<extent.getYMin()) extent.setYMin(punto.y);
			}
			//Devolvemos el extent
			return(extent);
			
		} else if(geom.getGeoType()==Geometry.MULTIPOLYGON){
			MultiPolygon mpol =(MultiPolygon)geom.getGeometry();
			int nNumPolygons=0,nPolActual=0;
			nNumPolygons=mpol.numPolygons();
			int nNumPuntosPol=0,nNumPuntosPolActual=0;
			Point punto;
			//Recorremos todos los Polygons del MultiPolygon y para cada uno obtenemos sus puntos y su extent
			for (nPolActual=0;nPolActual<nNumPolygons;nPolActual++){
				// Every polygon feeds the same box, so the result covers all the parts together.
				Polygon pol = mpol.getPolygon(nPolActual);
				nNumPuntosPol=pol.numPoints();
				nNumPuntosPolActual=0;
				while (nNumPuntosPolActual<nNumPuntosPol){ 
					punto=pol.getPoint(nNumPuntosPolActual);
					if(punto.x>extent.getXMax()) extent.setXMax(punto.x);
					if(punto.x<extent.getXMin()) extent.setXMin(punto.x);
					if(punto.y>extent.getYMax()) extent.setYMax(punto.y);
					if(punto.y<extent.getYMin()) extent.setYMin(punto.y);
					nNumPuntosPolActual++;
				}
			}
			//Devolvemos el extent
			return(extent);
		}
		else
			return(extent);
	}
	
	/**
	 * Método para obtener un GeoPoint de un objeto PGgeometry que debe ser de tipo Point
	 * 
	 * @param geom
	 * @return GeoPoint: Un objeto de tipo punto, o nulo
	 */
	public static GeoPoint obtenerPoint(PGgeometry geom){
		//Si es nulo el objeto devolvemos nulo
		if (geom==null)
			return null;
		//Creamos el objeto de retorno
		GeoPoint punto= new GeoPoint();
		//Si el objeto PGgeometry del argumento es de tipo punto realizamos la conversion
		if (geom.getGeoType()==Geometry.POINT){
			// The cast is reached only for POINT. Only X and Y are copied, and any other type
			// returns null.
			Point point = (Point)geom.getGeometry();
			punto.setX(point.getX());
			punto.setY(point.getY());
			//Devolvemos el punto
			return(punto);
		}else
			//Si el objeto es de otro tipo devolvemos null
			return null;		
	}
}
