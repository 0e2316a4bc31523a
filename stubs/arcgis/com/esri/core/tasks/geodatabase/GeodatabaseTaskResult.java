/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.geodatabase.GeodatabaseTaskResult(该SDK无法获得)。
 * Stand-in: the outcome of a replica operation such as unRegisterReplica, {"success":true|false}.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonParser;

public class GeodatabaseTaskResult {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public static GeodatabaseTaskResult fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This result cannot be parsed.");
		}
		GeodatabaseTaskResult result = new GeodatabaseTaskResult();
		result.success = JsonUtil.getObjectMapper().readTree(parser).path("success").getBooleanValue();
		return result;
	}
}
