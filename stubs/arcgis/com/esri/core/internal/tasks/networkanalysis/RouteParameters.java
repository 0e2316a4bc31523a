/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.tasks.networkanalysis.RouteParameters(该SDK无法获得)。
 * Stand-in: the parameters of a route solve: the stops, plus the shared network-analysis parameters;
 * routes and directions are always asked for. fromJson reads a route layer's defaults ({url}?f=json).
 */
package com.esri.core.internal.tasks.networkanalysis;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.tasks.ags.na.DirectionsLengthUnit;
import com.esri.core.tasks.ags.na.NAFeatures;
import com.esri.core.tasks.ags.na.NAOutputLine;
import com.esri.core.tasks.ags.na.UTurnRestriction;

import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RouteParameters extends NetworkAnalysisParameters {
	private static final long serialVersionUID = 1L;

	private NAFeatures stops;
	private String directionsLanguage;
	private DirectionsLengthUnit directionsLengthUnit;

	public NAFeatures getStops() {
		return stops;
	}

	public void setStops(NAFeatures stops) {
		this.stops = stops;
	}

	public String getDirectionsLanguage() {
		return directionsLanguage;
	}

	public DirectionsLengthUnit getDirectionsLengthUnit() {
		return directionsLengthUnit;
	}

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> params = getBaseRequestParams();
		if (stops != null) {
			params.put("stops", stops.toJson());
		}
		params.put("returnDirections", "true");
		params.put("returnRoutes", "true");
		if (directionsLanguage != null) {
			params.put("directionsLanguage", directionsLanguage);
		}
		if (directionsLengthUnit != null) {
			params.put("directionsLengthUnits", directionsLengthUnit.toString());
		}
		return params;
	}

	public static RouteParameters fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			return null;
		}
		RouteParameters p = new RouteParameters();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			parser.nextToken();
			boolean isNull = parser.getCurrentToken() == JsonToken.VALUE_NULL;
			if ("impedance".equals(field)) {
				p.impedanceAttributeName = isNull ? null : parser.getText();
			} else if ("restrictions".equals(field)) {
				p.restrictionAttributeNames = parseStringArray(parser);
			} else if ("accumulateAttributeNames".equals(field)) {
				p.accumulateAttributeNames = parseStringArray(parser);
			} else if ("restrictUTurns".equals(field)) {
				p.restrictUTurns = isNull ? null : UTurnRestriction.get(parser.getText());
			} else if ("useHierarchy".equals(field)) {
				p.useHierarchy = isNull ? null : parser.getBooleanValue();
			} else if ("outputLineType".equals(field)) {
				p.outputLineType = isNull ? null : NAOutputLine.get(parser.getText());
			} else if ("directionsLanguage".equals(field)) {
				p.directionsLanguage = isNull ? null : parser.getText();
			} else if ("directionsLengthUnits".equals(field)) {
				p.directionsLengthUnit = isNull ? null : DirectionsLengthUnit.get(parser.getText());
			} else {
				parser.skipChildren();
			}
		}
		return p;
	}
}
