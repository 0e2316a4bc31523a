/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.na.NetworkDescription(该SDK无法获得),
 * 与其他网络分析类型同在 tasks.ags.na 包中(network-analysis 任务的 import 已指向此包)。
 * Stand-in: the network dataset of a network-analysis layer, read from the layer's description
 * ({url}?f=json, "networkDataset":{"name":...,"networkAttributes":[{"name":...,"usageType":...}]}):
 * its name and the names of its cost and restriction attributes.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class NetworkDescription {
	private String name;
	private final List<String> costAttributeNames = new ArrayList<String>();
	private final List<String> restrictionAttributeNames = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public List<String> getCostAttributeNames() {
		return costAttributeNames;
	}

	public List<String> getRestrictionAttributeNames() {
		return restrictionAttributeNames;
	}

	public static NetworkDescription fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This network description cannot be parsed.");
		}
		JsonNode dataset = JsonUtil.getObjectMapper().readTree(parser).path("networkDataset");
		NetworkDescription d = new NetworkDescription();
		d.name = dataset.path("name").getTextValue();
		for (JsonNode attr : dataset.path("networkAttributes")) {
			String usage = attr.path("usageType").getTextValue();
			if ("esriNAUTCost".equals(usage)) {
				d.costAttributeNames.add(attr.path("name").getTextValue());
			} else if ("esriNAUTRestriction".equals(usage)) {
				d.restrictionAttributeNames.add(attr.path("name").getTextValue());
			}
		}
		return d;
	}
}
