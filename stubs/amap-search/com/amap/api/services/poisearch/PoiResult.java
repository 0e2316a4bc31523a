/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的 POI 查询结果: 所查的 Query 和这一页的兴趣点。
 * Stand-in for the old AMap search SDK's POI result: the query asked and the POIs of its page.
 */
package com.amap.api.services.poisearch;

import java.util.ArrayList;

import com.amap.api.services.core.PoiItem;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
