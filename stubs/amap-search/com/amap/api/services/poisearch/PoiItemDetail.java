/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的兴趣点详情; 替身不做详情查询, 只有这个类型。
 * Stand-in for the old AMap search SDK's POI detail type. The stand-in runs no detail search; the type
 * is only named by OnPoiSearchListener.onPoiItemDetailSearched.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
