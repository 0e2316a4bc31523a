/*
 * Shows map parts from a configured feature layer as picture markers inside the current view.
 * queryParts creates the part layer once and sets MyTouchListener on the map. From then on, every
 * touch event and each drag release calls mapChange. It clears the layer and, only below scale
 * 500, queries for features that intersect the map boundary extent and match a fixed OBJCODE
 * prefix, then adds them. The query runs synchronously in the touch callback, and failures are
 * logged rather than thrown.
 */
package com.fenbenix.cgt.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.SpatialRelationship;
import com.fenbenix.cgt.R;
import com.fenbenix.cgt.activity.FrmMapForArcGIS;
import com.fenbenix.cgt.util.config.CgtConfig;

/**
 * 获取地图范围内的规划部件<br>
 * 当地图范围发生变化时（拖动），需要重新获取部件。只有当地图进入比例尺500时才查询部件
 * 
 * 
 */
public class QueryFilter {
	private GraphicsLayer partLayer;
	private MapView mapView;
	private Activity activity;
	private String partSmallClass;
	private String partBigClass;
	private String mapService;
	private CgtConfig cgtConfig;

	public CgtConfig getCgtConfig() {
		return cgtConfig;
	}

	public void setCgtConfig(CgtConfig cgtConfig) {
		this.cgtConfig = cgtConfig;
	}

	public QueryFilter(MapView mapView, Activity activity, String partBigClass, String partSmallClass, String mapService,
			CgtConfig cgtConfig) {
		this.mapView = mapView;
		this.activity = activity;
		this.partBigClass = partBigClass;
		this.partSmallClass = partSmallClass;
		this.mapService = mapService;
		this.cgtConfig = cgtConfig;
	}

	/**
	 * The null check means repeated calls add no second layer or listener; the first call replaces
	 * any touch listener the map already had.
	 */
	public void queryParts() {
		if (partLayer == null) {
			partLayer = new GraphicsLayer();
			partLayer.setRenderer(new SimpleRenderer(new PictureMarkerSymbol(activity.getResources().getDrawable(
					R.drawable.part_item))));
			mapView.addLayer(partLayer);
			MapOnTouchListener myListener = new MyTouchListener(activity, mapView);
			mapView.setOnTouchListener(myListener);
		}

	}

	class MyTouchListener extends MapOnTouchListener {

		public MyTouchListener(Context context, MapView view) {
			super(context, view);
		}

		@Override
		public boolean onSingleTap(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {

			return super.onDragPointerMove(from, to);
		}

		@Override
		public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
			// The base handling runs first, so the drag has been applied to the map before the
			// query runs.
			boolean l = super.onDragPointerUp(from, to);
			mapChange();
			return l;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event, each move included, clears the layer and queries again, so one
			// drag can send many queries.
			boolean b = super.onTouch(v, event);
			mapChange();
			return b;
		}

		public void mapChange() {
			// Cleared before the scale check, so zooming out to 500 or more leaves no parts shown.
			partLayer.removeAll();
			// Scale is the denominator: 400 queries, while 500 or 1000 return early.
			if (mapView.getScale() >= 500) {
				return;
			}
			try {
				// 部件图层查询地址
				String mapServiceUrl = getCgtConfig().getMapServiceUrl();
				// Leaves exactly one slash before the layer index, e.g. ".../MapServer" and index
				// 3 give ".../MapServer/3".
				if (!mapServiceUrl.endsWith("/"))
					mapServiceUrl +="/";
				String queryLayerUrl = mapServiceUrl +getCgtConfig().getPartLayerIndex();
				// 当前地图范围
				Envelope buffer = mapView.getMapBoundaryExtent();
				// The activity must be a FrmMapForArcGIS, because fieldArrayPart supplies the
				// output fields; otherwise the cast throws and is logged below.
				FeatureSet results = MapUtil.executeQueryByGeometry(queryLayerUrl, buffer, " OBJCODE LIKE '6106020402%'", true,
						((FrmMapForArcGIS) activity).fieldArrayPart, SpatialRelationship.INTERSECTS,
						mapView.getSpatialReference());
				if (results != null) {
					if (results.getGraphics() != null && results.getGraphics().length > 0) {
						for (Graphic g : results.getGraphics()) {
							partLayer.addGraphic(g);
						}
					}

				}
			} catch (Exception e) {
				Log.e("获取部件错误", String.valueOf(e.getMessage()), e);
			}
		}
	}
}
