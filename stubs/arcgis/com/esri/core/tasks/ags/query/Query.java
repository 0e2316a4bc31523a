/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.query.Query(该SDK无法获得)。
 * Stand-in: the parameters of a map-service layer query (where clause and/or a geometry with its spatial
 * relation, the fields and spatial reference of the reply), sent to {layer}/query.
 */
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.tasks.SpatialRelationship;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query extends TaskParameters {
	private static final long serialVersionUID = 1L;

	private String where;
	private Geometry geometry;
	private SpatialRelationship spatialRelationship = SpatialRelationship.INTERSECTS;
	private String[] outFields;
	private boolean returnGeometry = true;
	private SpatialReference outSpatialReference;

	public void setWhere(String where) {
		this.where = where;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
		this.spatialRelationship = spatialRelationship;
	}

	public void setOutFields(String[] outFields) {
		this.outFields = outFields;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		this.outSpatialReference = outSpatialReference;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", "json");
		if (where != null) {
			params.put("where", where);
		}
		if (geometry != null) {
			// 几何的坐标与输出坐标系相同(地图坐标系)
			params.put("geometry", GeometryEngine.geometryToJson(outSpatialReference, geometry));
			params.put("geometryType", JsonUtil.getGeometryTypeName(geometry.getType()));
			if (spatialRelationship != null) {
				params.put("spatialRel", spatialRelationship.toString());
			}
		}
		params.put("outFields", outFields == null ? "*" : StringUtil.join(outFields, ","));
		params.put("returnGeometry", Boolean.toString(returnGeometry));
		if (outSpatialReference != null) {
			params.put("outSR", Integer.toString(outSpatialReference.getID()));
		}
		return params;
	}

	@Override
	public boolean validate() {
		return where != null || geometry != null;
	}
}
