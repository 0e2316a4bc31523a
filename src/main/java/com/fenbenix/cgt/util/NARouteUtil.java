/*
 * Solves a route between a start point and an end point through a routing service and draws it on
 * a MapView. The constructor stores both points and calls init, which adds two graphics layers,
 * builds the symbols and starts queryRoute, so creating an instance is enough to start the
 * request. queryRoute solves on a background thread and passes the RoutingResult to MyRun on the
 * UI thread. MyRun draws the stops and the first route, shows its directions and length in a
 * callout, and adds each direction segment to semLayer.
 */
package com.fenbenix.cgt.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol.STYLE;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.na.NAFeaturesAsFeature;
import com.esri.core.tasks.ags.na.Route;
import com.esri.core.tasks.ags.na.RoutingDirection;
import com.esri.core.tasks.ags.na.RoutingParameters;
import com.esri.core.tasks.ags.na.RoutingResult;
import com.esri.core.tasks.ags.na.RoutingTask;
import com.esri.core.tasks.ags.na.StopGraphic;
import com.fenbenix.cgt.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路径分析工具类
 * 
 * 
 */
public class NARouteUtil {

	/**
	 * Reused as the callout's content view; MyRun replaces its text with the direction list and
	 * the distance.
	 */
	private TextView routeMessage;
	private String NASERVICE = "";

	private MapView mapView;
	/**
	 * 显示分析路径的 layer
	 */
	private GraphicsLayer routeLayer;
	/**
	 * 显示每段分析指定的 layer
	 */
	private GraphicsLayer semLayer;
	/**
	 * 停靠站点
	 */
	private List<Point> stopPoints;
	/**
	 * 记录选择的要导航的id
	 */
	private int selectID = -1;
	private Point startPoint, stopPoint;
	/**
	 * Public and static, so a value assigned before construction is the endpoint the RoutingTask
	 * is built with.
	 */
	public static String naServer = "http://203.0.113.5:8399/arcgis/rest/services/example/MapServer";
	/**
	 * 选中的线的样式
	 */
	private SimpleLineSymbol showSym;
	/**
	 * 不显示的线的样式
	 */
	private SimpleLineSymbol hiderSym;
	private Symbol stopSymbol;
	private Activity activity;

	/**
	 * Both points must be in stopPoints before init runs, because init starts the solve that reads
	 * the list straight away.
	 */
	public NARouteUtil(MapView mapView, Activity activity, Point startPoint, Point stopPoint) {
		this.mapView = mapView;
		this.activity = activity;
		this.stopPoints = new ArrayList<Point>();
		this.routeMessage = new TextView(activity);
		this.stopPoints.add(startPoint);
		this.stopPoints.add(stopPoint);
		init();
	}

	/**
	 * Public, and also called by the constructor; each call adds two more layers to the map and
	 * starts another solve.
	 */
	public void init() {
		routeLayer = new GraphicsLayer();
		semLayer = new GraphicsLayer();
		mapView.addLayer(routeLayer);
		mapView.addLayer(semLayer);

		stopSymbol = new SimpleMarkerSymbol(Color.RED, 3, STYLE.CIRCLE);
		hiderSym = new SimpleLineSymbol(Color.WHITE, 1);
		hiderSym.setAlpha(100);
		showSym = new SimpleLineSymbol(Color.RED, 4);
		queryRoute();
	}

	/**
	 * 查找最短路径
	 */
	private void queryRoute() {
		// Only a notice: execution carries on to the solve either way.
		if (stopPoints.size() < 2) {
			Toast.makeText(activity.getApplicationContext(), "必须至少选择两个停靠点", Toast.LENGTH_SHORT).show();
		}
		Toast.makeText(activity.getApplicationContext(), "开始查找最短路径", Toast.LENGTH_LONG).show();
		// The network call runs off the UI thread, and every later change to views or toasts goes
		// back through runOnUiThread.
		new Thread() {

			public void run() {
				RoutingParameters rp = new RoutingParameters();
				NAFeaturesAsFeature naferture = new NAFeaturesAsFeature();
				for (Point p : stopPoints) {
					StopGraphic sg = new StopGraphic(p);
					naferture.addFeature(sg);

				}
				rp.setStops(naferture);
				// Returns geometry in the map's own spatial reference so the route lines up with
				// the map without reprojection.
				rp.setOutSpatialReference(mapView.getSpatialReference());
				RoutingTask rt = new RoutingTask(naServer, null);

				try {
					RoutingResult rr = rt.solve(rp);
					activity.runOnUiThread(new MyRun(rr));
				} catch (Exception e) {
					e.printStackTrace();
					// Copied into a final local so the UI-thread Runnable can read it; the message
					// may be null.
					final String msg = e.getMessage();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		}.start();
	}

	/**
	 * Runs on the UI thread with a solved result and does all the drawing; it does nothing when
	 * the result has no routes.
	 */
	class MyRun implements Runnable {
		private RoutingResult rr;

		public MyRun(RoutingResult rr) {
			this.rr = rr;
		}

		@Override
		public void run() {
			if (rr.getRoutes().size() > 0) {
				PictureMarkerSymbol psSymbol = new PictureMarkerSymbol(activity.getResources().getDrawable(
						R.drawable.map_case_marker));
				for (Point p : stopPoints) {

					routeLayer.addGraphic(new Graphic(p, psSymbol));
				}
				Route r = rr.getRoutes().get(0);

				DecimalFormat df = new DecimalFormat(".00");
				// Multiplies the total length by 1000 and keeps two decimals for a distance in
				// metres, e.g. 1.2345 gives "1234.50" and 0.0005 gives ".50".
				String l = df.format(r.getTotalLength() * 1000);

				List<RoutingDirection> rs = r.getRoutingDirections();
				StringBuffer buffer = new StringBuffer("");
				for (RoutingDirection direction : rs) {
					String temp = direction.getText();
					temp = temp.replace("位置 1", "当前位置");
					temp = temp.replace("终点位置 2", "案件位置");
					buffer.append(temp + "\n");
				}

				routeMessage.setText(buffer.toString() + "距该案件距离" + l + "m");
				// The callout is anchored on the last stop, which is the end point.
				mapView.getCallout().show(stopPoints.get(stopPoints.size() - 1), routeMessage);

				Geometry geometry = stopPoints.get(0);
				// The whole route is drawn as a 4-pixel green line in routeLayer, above the stop
				// markers added earlier.
				Graphic routeGraphic = new Graphic(r.getRoute().getGeometry(), new SimpleLineSymbol(Color.GREEN, 4));
				routeLayer.addGraphic(routeGraphic);
				/**
				 * 规划分析显示整个路径范围
				 */
				mapView.setExtent(routeGraphic.getGeometry(), 100);
				List<RoutingDirection> routeDirs = rr.getRoutes().get(0).getRoutingDirections();

				Map<String, Object> atts = new HashMap<String, Object>();

				for (RoutingDirection routeDir : routeDirs) {
					atts.put("text", routeDir.getText());
					atts.put("length", routeDir.getLength());
					atts.put("time", routeDir.getTime());
					// Each direction step goes into semLayer with hiderSym, a faint white line,
					// kept apart from the green route.
					Graphic dirGraphic = new Graphic(routeDir.getGeometry(), hiderSym);
					semLayer.addGraphic(dirGraphic);
					stopPoints.clear();
				}
			}
		}
	}

}
