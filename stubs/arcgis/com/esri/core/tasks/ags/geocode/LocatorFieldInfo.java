/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.geocode.LocatorFieldInfo(该SDK无法获得)。
 * Stand-in: one address or candidate field of a locator, {"name","alias","type","required"}.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class LocatorFieldInfo {
	private String name;
	private String alias;
	private boolean required;

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isRequired() {
		return required;
	}

	public static LocatorFieldInfo fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This field cannot be parsed.");
		}
		JsonNode node = JsonUtil.getObjectMapper().readTree(parser);
		LocatorFieldInfo f = new LocatorFieldInfo();
		f.name = node.path("name").getTextValue();
		f.alias = node.path("alias").getTextValue();
		f.required = node.path("required").getBooleanValue();
		return f;
	}

	@Override
	public String toString() {
		return name;
	}
}
