/*
 * 替身: 代替高德搜索 SDK(旧版, 无法获得)的步行路径结果类型; 替身不做步行规划。
 * Stand-in for the old AMap search SDK's walk route result type (the stand-in plans no walk routes).
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
