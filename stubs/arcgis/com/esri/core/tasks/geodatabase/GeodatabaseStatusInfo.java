/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo(该SDK无法获得)。
 * Stand-in: the state of a replica job, read from its status URL ({"status":...,"resultUrl":...}), or
 * the failure met while asking for it.
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class GeodatabaseStatusInfo {
	private String status;
	private String resultUrl;
	private String updateUrl;
	private Exception error;

	public GeodatabaseStatusInfo() {
	}

	public GeodatabaseStatusInfo(Exception error) {
		this.status = "Failed";
		this.error = error;
	}

	public String getStatus() {
		return status;
	}

	public String getResultUrl() {
		return resultUrl;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public Exception getError() {
		return error;
	}

	public static GeodatabaseStatusInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This status cannot be parsed.");
		}
		JsonNode node = JsonUtil.getObjectMapper().readTree(parser);
		GeodatabaseStatusInfo info = new GeodatabaseStatusInfo();
		info.status = node.path("status").getTextValue();
		info.resultUrl = node.path("resultUrl").getTextValue();
		info.updateUrl = node.path("updateUrl").getTextValue();
		return info;
	}
}
