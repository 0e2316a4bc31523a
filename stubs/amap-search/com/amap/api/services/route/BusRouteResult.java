/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的公交路径结果类型; 替身不做公交规划。
 * Stand-in for the old AMap search SDK's bus route result type (the stand-in plans no bus routes).
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
