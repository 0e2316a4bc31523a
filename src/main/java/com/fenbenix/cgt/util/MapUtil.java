package com.fenbenix.cgt.util;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

/**
 * 独立于地图，封装地图查询相关功能
 * 
 */
public class MapUtil {
	/**
	 * 按SQL查询要素
	 * 
	 * @param queryUrl
	 *            地图服务图层查询地址
	 * @param whereCause
	 *            sql语句
	 * @param returnGeometry
	 *            是否返回空间信息
	 * @param outFields
	 *            返回的字段名
	 * @param outSpatialReference
	 *            反回数据的坐标系
	 * @return
	 * @throws Exception
	 */
	public static FeatureSet executeQueryBySql(String queryUrl, String whereCause, Boolean returnGeometry,
			String[] outFields, SpatialReference outSpatialReference) throws Exception {
		Query query = new Query();
		query.setReturnGeometry(returnGeometry);// 查询结果是否需要空间属性
		query.setWhere(whereCause);// where限制
		query.setOutSpatialReference(outSpatialReference);
		if (outFields != null && outFields.length > 0) {
			query.setOutFields(outFields);
		}
		QueryTask queryTask = new QueryTask(queryUrl);
		return queryTask.execute(query);
	}

	/**
	 * 按范围查询要素
	 * 
	 * @param queryUrl
	 *            专题服务图层查询地址
	 * @param geometry
	 *            查询范围
	 * @param whereCause
	 *            sql语句
	 * @param returnGeometry
	 *            是否返回空间信息
	 * @param outFields
	 *            返回的字段名
	 * @param spatialRelationship
	 *            返回数据的空间关系
	 * @param outSpatialReference
	 *            返回数据的坐标系
	 * @return
	 * @throws Exception
	 */
	public static FeatureSet executeQueryByGeometry(String queryUrl, Geometry geometry, String whereCause,
			Boolean returnGeometry, String[] outFields, SpatialRelationship spatialRelationship,
			SpatialReference outSpatialReference) throws Exception {
		Query query = new Query();
		query.setGeometry(geometry);
		query.setReturnGeometry(returnGeometry);// 查询结果是否需要空间属性
		query.setWhere(whereCause);// where限制
		query.setOutSpatialReference(outSpatialReference);
		query.setSpatialRelationship(spatialRelationship);
		if (outFields != null && outFields.length > 0) {
			query.setOutFields(outFields);
		}
		QueryTask queryTask = new QueryTask(queryUrl);
		return queryTask.execute(query);

	}

	/**
	 * 识别空间要素
	 *
	 * @param layerServiceUrl
	 *            地图服务地址
	 * @param layerIds
	 *            图层ID数组
	 * @param geometry
	 *            查询的几何图形
	 * @param returnGeometry
	 *            是否查询空间数据
	 * @param tolerance
	 *            范围
	 * @param mapExtent
	 *            地图最大范围
	 * @param mapWidth
	 *            地图宽度
	 * @param mapHeight
	 *            地图高度
	 * @param dpi
	 *            DPI
	 * @param outSpatialReference
	 *            输出投影坐标系
	 * @return
	 * @throws Exception
	 */
	public static IdentifyResult[] identify(String layerServiceUrl, int[] layerIds, Geometry geometry,
			Boolean returnGeometry, Number tolerance, Envelope mapExtent, int mapWidth, int mapHeight, int dpi,
			SpatialReference outSpatialReference) throws Exception {
		IdentifyParameters identifyParameters = new IdentifyParameters(geometry, mapExtent, outSpatialReference,
				layerIds, mapWidth, mapHeight, dpi, returnGeometry);
		// 设置查询的图层
		identifyParameters.setLayerMode(0);
		if (tolerance != null) {
			identifyParameters.setTolerance(tolerance.intValue());
		}
		IdentifyTask identifyTask = new IdentifyTask(layerServiceUrl);
		IdentifyResult[] result = identifyTask.execute(identifyParameters);
		return result;
	}
}
