/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的 POI 关键字查询。查询在工作线程里对替身的地点数据
 * (cgtstub.amapsearch.SearchData)做, 结果在主线程回调; rCode 0 表示成功。
 * Stand-in for the old AMap search SDK's keyword POI search: searchPOIAsyn looks the keyword up in the
 * stand-in's place data on a worker thread and calls the listener back on the main thread (rCode 0 on
 * success, SearchData.ERROR_IO when the data can't be read).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

import cgtstub.amapsearch.SearchData;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode);
	}

	/** 关键字, POI 类型(替身不分类型), 城市编码(空字符串代表全国) */
	public static class Query {
		private final String query;
		private final String city;
		private int pageNum;
		private int pageSize = 20;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.city = city;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		new Thread() {
			@Override
			public void run() {
				PoiResult result = null;
				int rCode = 0;
				try {
					ArrayList<PoiItem> pois = SearchData.findPlaces(query.query, query.city,
							query.pageNum, query.pageSize);
					result = new PoiResult(query, pois);
				} catch (Exception e) {
					rCode = SearchData.ERROR_IO;
				}
				final PoiResult r = result;
				final int code = rCode;
				SearchData.onMainThread(new Runnable() {
					public void run() {
						listener.onPoiSearched(r, code);
					}
				});
			}
		}.start();
	}
}
