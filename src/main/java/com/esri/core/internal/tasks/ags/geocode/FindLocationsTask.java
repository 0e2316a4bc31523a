/*
 * Calls the locator's find endpoint and streams through the JSON reply, turning each element of
 * the locations array into a LocatorGeocodeResult. A top-level spatialReference may appear before
 * or after that array. Results parsed after it receive it as they are added, and results already
 * collected are updated when it is read. Every other top-level field is skipped.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.RemoteTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class FindLocationsTask extends RemoteTask {

	private static final long serialVersionUID = 1L;

	public FindLocationsTask(FindParams parameters, String url,
	    UserCredentials credentials) {
		this(parameters, url, credentials, null);
	}

	public FindLocationsTask(FindParams parameters, String url,
	    UserCredentials credentials,
	    TaskListener<List<LocatorGeocodeResult>> listener) {
		super(parameters, url, credentials, listener);
	}

	@Override
	public Object execute() throws Exception {
		return findLocations();
	}

	public List<LocatorGeocodeResult> findLocations() throws Exception {
			String url = getServiceURL() + "/find";

			JsonParser jsonParser = RequestHandler.requestJson(url,
			    actionInput.generateRequestParams(), getServiceCredentials());
			try {

			// The reply must open with a JSON object; anything else is reported as a service
			// exception instead of being walked.
			if (!JsonUtil.isObjectStart(jsonParser)) {
				throw new EsriServiceException(
				    "This response cannot be parsed.");
			}

			ArrayList<LocatorGeocodeResult> results = new ArrayList<LocatorGeocodeResult>();

			// Process Results.
			SpatialReference spatialReference = null;
			String fieldName = null;

			// Each pass reads one top-level field name and then moves onto its value. The loop
			// ends at the closing brace of the reply object.
			while (jsonParser.nextToken() != JsonToken.END_OBJECT) {

				fieldName = jsonParser.getCurrentName();
				jsonParser.nextToken();// move to value, or START_OBJECT/START_ARRAY

				// Process the result array.
				if ("locations".equals(fieldName)) {
					// Each nextToken positions the parser at the start of one array element before
					// fromJson reads it. An empty array adds nothing.
					while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
						LocatorGeocodeResult geocodeResult = LocatorGeocodeResult.fromJson(jsonParser);

						if (spatialReference != null) {
							geocodeResult.setSpatialreference(spatialReference);
						}

						results.add(geocodeResult);
					}

					continue;
				}

				// If spatial reference resolved, update all the previous results
				// with the spatial reference found for the geometry data.
				if ("spatialReference".equals(fieldName)) {

					// Covers the order where locations came first: those earlier results are
					// updated here, and any later ones get the reference when they are added.
					spatialReference = SpatialReference.fromJson(jsonParser);

					if (!results.isEmpty()) {
						for (LocatorGeocodeResult geocodeResult : results) {
							geocodeResult.setSpatialreference(spatialReference);
						}
					}

					continue;
				}

				// skip all other stuff
				jsonParser.skipChildren();
			}

			return results;
			} finally {
				jsonParser.close();
			}
	}
}
