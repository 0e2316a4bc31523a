/*
 * Builds the query fields for a reverse geocode: the point to look up, a search distance and, if
 * set, the output spatial reference id.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReverseGeocodeParams extends TaskParameters {
	private static final long serialVersionUID = 1L;

	/**
	 * Must be set before generateRequestParams, which reads its coordinates directly.
	 */
	public Point location;

	public SpatialReference inSpatialReference;

	public SpatialReference outSpatialReference;

	/**
	 * Always sent. Its default of 0 goes out as "0.0".
	 */
	public double distance;

	@Override
	public Map<String, String> generateRequestParams() throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();

		String location_str = null;
		if (inSpatialReference == null) {
			// Without an input spatial reference the point is sent as plain "x,y". For x=10.5 and
			// y=20 that is "10.5,20.0".
			location_str = location.getX() + "," + location.getY();
		} else {
			// With a spatial reference, the point is sent as JSON geometry that includes that
			// reference.
			location_str = GeometryEngine.geometryToJson(inSpatialReference,
					location);
		}

		fields.put("location", location_str);

		fields.put("distance", String.valueOf(distance));

		if (outSpatialReference != null)
			fields.put("outSR", String.valueOf(outSpatialReference.getID()));

		return fields;
	}

	@Override
	public boolean validate() {
		return true;
	}
}
