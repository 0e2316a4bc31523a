/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的路径规划。驾车路线在工作线程里按替身的道路网
 * (cgtstub.amapsearch.SearchData)算最短路, 结果在主线程回调; rCode 0 表示成功。
 * Stand-in for the old AMap search SDK's route search: calculateDriveRouteAsyn finds the shortest drive
 * over the stand-in's road network on a worker thread and calls the listener back on the main thread
 * (rCode 0 on success, SearchData.ERROR_IO when the data can't be read). Only driving is served.
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import cgtstub.amapsearch.SearchData;

public class RouteSearch {
	public static final int DrivingDefault = 0;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/** 起终点, 驾车模式, 途经点, 避让区域, 避让道路(替身只按最短距离, 不管后四项) */
	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		new Thread() {
			@Override
			public void run() {
				DriveRouteResult result = null;
				int rCode = 0;
				try {
					LatLonPoint from = query.fromAndTo.from;
					LatLonPoint to = query.fromAndTo.to;
					List<DrivePath> paths = new ArrayList<DrivePath>();
					DrivePath path = SearchData.drive(from, to);
					if (path != null) {
						paths.add(path);
					}
					result = new DriveRouteResult(from, to, paths);
				} catch (Exception e) {
					rCode = SearchData.ERROR_IO;
				}
				final DriveRouteResult r = result;
				final int code = rCode;
				SearchData.onMainThread(new Runnable() {
					public void run() {
						listener.onDriveRouteSearched(r, code);
					}
				});
			}
		}.start();
	}
}
