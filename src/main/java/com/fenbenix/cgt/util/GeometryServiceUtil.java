/*
 * Turns a map point into location text by querying three layers of a map service: a road name, the
 * community polygon under the point, and an administrative point described by direction and
 * distance. Each query appends a layer id from the config to the service URL, sends a geometry
 * with an INTERSECTS relationship through MapUtil, and reads the named attribute of the first
 * feature returned. The road and administrative point queries search again with a wider box when
 * nothing is found.
 */
package com.fenbenix.cgt.util;

import android.app.Activity;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.SpatialRelationship;
import com.fenbenix.cgt.util.config.CgtConfig;

import java.util.Map;

/**
 * 得到点位置附近的空间查询结果，包括行政点、道路、社区
 */
public class GeometryServiceUtil {
	/*行政点查询字段*/
	public String[] xingQuDian = {"NAME"};
	/*道路查询字段*/
	public String[] daoLu = {"NAME"};
	/*社区查询字段*/
	public String[] sheQu = {"COMMUNAME"};
	/*行政点在地图上的id*/
	private String xingQuDianId;
	/*具体点的经纬度坐标*/
	private Point bufferPoint;
	/*服务地址*/
	private String mapUrl;
	/*栅格大小*/
	private float bufferSize = 0.0004F;
	/*地图*/
	private MapView mapView;
	/*程序主活动*/
	private Activity activity;
	/**
	 * Supplies the service URL and layer ids; each query dereferences it directly, so it must be
	 * set before any query runs.
	 */
	private CgtConfig cgtConfig;
	
    public CgtConfig getCgtConfig() {
        return cgtConfig;
    }

    public void setCgtConfig(CgtConfig cgtConfig) {
        this.cgtConfig = cgtConfig;
    }
	
	public GeometryServiceUtil(MapView mv, Activity act, Point bf, CgtConfig cgtConfig){
		mapView = mv;
		activity = act;
		bufferPoint = bf;
		this.cgtConfig = cgtConfig;
	}
	
	/**
	 * Searches a square of half-width bufferSize around the point; e.g. 0.0004 around (120.0,
	 * 30.0) covers 119.9996–120.0004 by 29.9996–30.0004. Returns the road name, or an empty string
	 * when nothing is found or the query fails.
	 */
	public String queryDaoLu(Point bufferPoint, double bufferSize){
		String str = "";
	//////////////////////////////////查询道路开始////////////////////////////
		String mapUrl = getCgtConfig().getMapServiceUrl();
		// The slash keeps the layer id a separate path segment, so a URL ending in MapServer plus
		// id 3 becomes MapServer/3, not MapServer3.
		if (!mapUrl.endsWith("/")) {
			mapUrl += "/";
		}
		String url =  mapUrl + getCgtConfig().getDaoLuLayerId();
		Point point = bufferPoint;
		float x = (float) point.getX(), y = (float) point.getY();
		Point point1 = new Point(x - bufferSize, y - bufferSize);
		Point point2 = new Point(x + bufferSize, y + bufferSize);
		Envelope path = new Envelope(point1.getX(),point1.getY(),point2.getX(),point2.getY());
		// 空间关系查询

		SpatialReference sr = mapView.getSpatialReference();
		try {
			FeatureSet featureset = MapUtil.executeQueryByGeometry(url, path,
					null, true, daoLu, SpatialRelationship.INTERSECTS,
					sr);

			// With no hit, the half-width doubles (four times the area) and the search repeats;
			// retries end once the box contains a non-null map boundary extent. A hit lacking the
			// field throws in toString, which the catch turns into an empty result.
			if (featureset != null && featureset.getGraphics()!=null && featureset.getGraphics().length > 0) {
				Graphic g = featureset.getGraphics()[0];
				Map<String, Object> map = g.getAttributes();
				str = map.get(daoLu[0]).toString();
			}else if (mapView.getMapBoundaryExtent() == null || !path.contains(mapView.getMapBoundaryExtent())){
				//范围扩大为4倍
				str = queryDaoLu(bufferPoint, bufferSize * 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return str;
	}
	
	/**
	 * Sends the point itself rather than a box, so only a community polygon covering it matches;
	 * there is no widening retry, and an empty string means no match or an error.
	 */
	public String querySheQu(Point bufferPoint){
		String str = "";
	//////////////////////////////////查询社区开始////////////////////////////
		String mapUrl = getCgtConfig().getMapServiceUrl();
		if (!mapUrl.endsWith("/")) {
			mapUrl += "/";
		}
		String url =  mapUrl + getCgtConfig().getSheQuLayerId();
		float x = (float) bufferPoint.getX(), y = (float) bufferPoint.getY();
		SpatialReference sr = mapView.getSpatialReference();
		try {
			FeatureSet featureset = MapUtil.executeQueryByGeometry(url, bufferPoint,
					null, true, sheQu, SpatialRelationship.INTERSECTS,
					sr);
			if (featureset != null && featureset.getGraphics()!=null && featureset.getGraphics().length > 0) {
				Graphic g = featureset.getGraphics()[0];
				Map<String, Object> map = g.getAttributes();
				str = map.get(sheQu[0]).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	

	/**
	 * Same widening search as queryDaoLu on the administrative point layer, but the result reads
	 * 在<name><direction>方向约<metres>米. Any failure, including a feature geometry that is not a
	 * Point failing the cast, yields an empty string.
	 */
	public String queryXingQuDian(Point bufferPoint, float bufferSize){
	//////////////////////////////////查询行政点开始////////////////////////////
		String mapUrl = getCgtConfig().getMapServiceUrl();
		if (!mapUrl.endsWith("/")) {
			mapUrl += "/";
		}
		String url =  mapUrl + getCgtConfig().getXqdLayerId();
		Point point = bufferPoint;
		float buffer = (float) bufferSize;
		float x = (float) point.getX(), y = (float) point.getY();
		Point point1 = new Point(x - buffer, y - buffer);
		Point point2 = new Point(x + buffer, y + buffer);
		Envelope path = new Envelope(point1.getX(),point1.getY(),point2.getX(),point2.getY());
		// 空间关系查询

		SpatialReference sr = mapView.getSpatialReference();
		String str = "";
		try {
			FeatureSet featureset = MapUtil.executeQueryByGeometry(url, path,
					null, true, xingQuDian, SpatialRelationship.INTERSECTS,
					sr);
			if (featureset != null && featureset.getGraphics()!=null && featureset.getGraphics().length > 0) {
				Graphic g = featureset.getGraphics()[0];
				Point bufferPoint2;
				bufferPoint2 = (Point) g.getGeometry();
				Map<String, Object> map = g.getAttributes();
				// 方向与距离均以字段 bufferPoint 为起点计算
				double way = getWay(this.bufferPoint.getX(), this.bufferPoint
						.getY(), bufferPoint2.getX(), bufferPoint2.getY());
				String getWayName = getWayName(way);
				double length = getLength(this.bufferPoint.getY(), this.bufferPoint
						.getX(), bufferPoint2.getY(), bufferPoint2.getX());
				
				// The long cast truncates rather than rounds, so 123.7 m prints as 123; a missing
				// name attribute prints as null.
				str = "在"+ map.get(xingQuDian[0]) + getWayName + "方向约" + (long)length + "米";
			} else if (mapView.getMapBoundaryExtent() == null || !path.contains(mapView.getMapBoundaryExtent())){
				//范围扩大为4倍
				str = queryXingQuDian(bufferPoint, 2 * bufferSize);
			}
		} catch (Exception e) {
			str = "";
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Returns a bearing in [0, 360): atan of the second-coordinate difference, divided by the
	 * cosine of the mean second coordinate, over the first-coordinate difference, then +180 when
	 * the first coordinate decreases and +360 if still negative. E.g. (0, 0) to (1, 1): about -45,
	 * plus 360 gives 315.
	 */
	private double getWay(double bpLat1, double bpLng1, double targetLat2,
	        double targetLng2) {
	    double way = 0.0;
	    double lat = (bpLng1 + targetLng2) / 2.0;
	    double gofor = 0.0;
	    if (bpLat1 - targetLat2 == 0)
	        gofor = bpLng1 - targetLng2 < 0 ? 270.0 : 90.0;
	    else
	        gofor = (Math.atan((targetLng2 - bpLng1) / Math.cos(angToRad(lat))
	                / (bpLat1 - targetLat2)))
	                * 180d / Math.PI;
	    if (bpLat1 > targetLat2)
	        gofor += 180;
	    if (gofor < 0)
	        gofor += 360;

	    way = gofor;

	    return way;
	}
	
	public static double angToRad(double angle_d){
	    double Pi=3.1415926535898;	
	    double rad1=angle_d*Pi/180.0;	
	    return rad1;
	    }	
	
	/**
	 * Eight 45° sectors; e.g. 315 lies in 292.5–337.5 and gives 西南. Values under 22.5 or from
	 * 337.5 up, including out-of-range ones, fall to the final branch.
	 */
	public String getWayName(double way){
		String str = "";
		if(way >= 22.5 && way < 67.5)
			str = "西北";
		else if(way >= 67.5 && way < 112.5){
			str = "北";
		}else if(way >= 112.5 && way < 157.5){
			str = "东北";
		}else if(way >= 157.5 && way < 202.5){
			str = "东";
		}else if(way >= 202.5 && way < 247.5){
			str = "东南";
		}else if(way >= 247.5 && way < 292.5){
			str = "南";
		}else if(way >= 292.5 && way < 337.5){
			str = "西南";
		}else{
			str = "西";
		}
		return str;
	}
	
    /**
     * Metres on a sphere of radius 6371229 m, about 111199 m per degree; the second-coordinate
     * difference is also scaled by the cosine of the mean first coordinate. Points 0.001 apart in
     * the first coordinate only are about 111.2 m apart.
     */
    private double getLength(double lat1, double lng1, double lat2, double lng2) {
        double length = 0; 
        length=Math.sqrt((Math.pow(((lng1 - lng2) * Math.PI * 6371229 * Math
                .cos(((lat1 + lat2) / 2.0 * Math.PI) / 180) / 180),2))+(Math.pow(((lat1 - lat2) * Math.PI * 6371229 / 180),2)));
		return length;
        
    }
}
