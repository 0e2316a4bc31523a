/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.tasks.ags.geocode.BatchGeocodeResult(该SDK无法获得)。
 * Stand-in: the reply of geocodeAddresses, {"spatialReference":...,"locations":[candidate...]}; each
 * location's attributes carry the ResultID of its input record.
 */
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BatchGeocodeResult {
	private final List<LocatorGeocodeResult> locations = new ArrayList<LocatorGeocodeResult>();
	private SpatialReference spatialReference;

	public List<LocatorGeocodeResult> getLocations() {
		return locations;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public static BatchGeocodeResult fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("This response cannot be parsed.");
		}
		BatchGeocodeResult result = new BatchGeocodeResult();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("spatialReference".equals(name)) {
				result.spatialReference = SpatialReference.fromJson(parser);
			} else if ("locations".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					result.locations.add(LocatorGeocodeResult.fromJson(parser));
				}
			} else {
				parser.skipChildren();
			}
		}
		for (LocatorGeocodeResult location : result.locations) {
			location.setSpatialreference(result.spatialReference);
		}
		return result;
	}
}
