/*
 * Picks a representative point on a geometry relative to a selected point: a point geometry is
 * returned as is, a polygon yields the selected point itself, and a polyline yields its vertex
 * nearest the selected point. Any other geometry type yields null.
 */
package com.fenbenix.cgt.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

/**
 * 得到图层最短距离点。
 */
public class GeometryUtils {
    public static Point getShortPoint(Geometry geometry, Point selectPoint) {
    	Point p = null;
    	if(geometry instanceof Point){
    		p = (Point)geometry;
    	}else if(geometry instanceof Polygon){
    		p = selectPoint;
    	}else if(geometry instanceof Polyline){
    		Polyline pl = (Polyline)geometry;
    		p = pl.getPoint(0);
    		// Compares vertices only, not points along segments; on a tie the earlier vertex stays
    		// because the test is strict. The x coordinate goes into getLength's first slot.
    		double len = getLength(selectPoint.getX(), selectPoint.getY(), p.getX(), p.getY());
    		for(int i = 1; i < pl.getPointCount(); i ++){
    			Point linePoint = pl.getPoint(i);
    			double l = getLength(selectPoint.getX(), selectPoint.getY(), linePoint.getX(), linePoint.getY());
    			if(len > l){
    				p = linePoint;
    				len = l;
    			}
    		}
    	}
    	return p;
    }
    
    
    public static double getLength(double lat1, double lng1, double lat2, double lng2) {
        double length = 0; 
        length=Math.sqrt((Math.pow(((lng1 - lng2) * Math.PI * 6371229 * Math
                .cos(((lat1 + lat2) / 2.0 * Math.PI) / 180) / 180),2))+(Math.pow(((lat1 - lat2) * Math.PI * 6371229 / 180),2)));
		return length;
    }


}
