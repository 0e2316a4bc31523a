/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters(该SDK无法获得)。
 * Stand-in: the parameters of createReplica on a feature service: the layers and the extent to take
 * offline (both required), the replica's spatial reference and whether attachments come along. The
 * replica is made asynchronously (the reply names a status URL) as a JSON file, one replica per layer
 * for sync.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateGeodatabaseParameters extends TaskParameters {
	private static final long serialVersionUID = 1L;

	private final int[] layerIds;
	private final Geometry extent;
	private final SpatialReference outSpatialReference;
	private final boolean returnAttachments;

	public GenerateGeodatabaseParameters(int[] layerIds, Geometry extent, SpatialReference outSpatialReference,
			boolean returnAttachments) {
		this.layerIds = layerIds;
		this.extent = extent;
		this.outSpatialReference = outSpatialReference;
		this.returnAttachments = returnAttachments;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("f", "json");
		StringBuilder layers = new StringBuilder();
		for (int id : layerIds) {
			if (layers.length() > 0) {
				layers.append(',');
			}
			layers.append(id);
		}
		params.put("layers", layers.toString());
		params.put("geometry", GeometryEngine.geometryToJson(outSpatialReference, extent));
		params.put("geometryType", JsonUtil.getGeometryTypeName(extent.getType()));
		if (outSpatialReference != null) {
			params.put("inSR", Integer.toString(outSpatialReference.getID()));
			params.put("outSR", Integer.toString(outSpatialReference.getID()));
		}
		params.put("returnAttachments", Boolean.toString(returnAttachments));
		params.put("syncModel", "perLayer");
		params.put("dataFormat", "json");
		params.put("async", "true");
		return params;
	}

	@Override
	public boolean validate() {
		return extent != null && !extent.isEmpty() && layerIds != null && layerIds.length > 0;
	}
}
