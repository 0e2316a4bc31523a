/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的驾车路线图层, 用地图自己的调用画: 起点, 终点标注和
 * 每个路段的折线, 并把视野缩放到整条路线。
 * Stand-in for the old AMap search SDK's drive route overlay, drawn with the map's own calls: start and
 * target markers, one polyline per step, and a camera move that fits the whole route.
 */
package com.amap.api.services.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws start and target as default green and red markers and each step as a blue polyline,
 * keeping what it added so removeFromMap can take it off again and zoomToSpan fits every point
 * with 50 pixels of padding; the context argument is not used.
 */
public class DrivingRouteOverlay {
	private final AMap map;
	private final DrivePath path;
	private final LatLonPoint start;
	private final LatLonPoint target;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> lines = new ArrayList<Polyline>();

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start,
			LatLonPoint target) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.target = target;
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(latLng(start)).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
		markers.add(map.addMarker(new MarkerOptions().position(latLng(target)).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
		for (DriveStep step : path.getSteps()) {
			List<LatLng> points = new ArrayList<LatLng>();
			for (LatLonPoint p : step.getPolyline()) {
				points.add(latLng(p));
			}
			lines.add(map.addPolyline(new PolylineOptions().addAll(points).color(Color.BLUE).width(12)));
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Polyline l : lines) {
			l.remove();
		}
		markers.clear();
		lines.clear();
	}

	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder().include(latLng(start)).include(latLng(target));
		for (DriveStep step : path.getSteps()) {
			for (LatLonPoint p : step.getPolyline()) {
				b.include(latLng(p));
			}
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
