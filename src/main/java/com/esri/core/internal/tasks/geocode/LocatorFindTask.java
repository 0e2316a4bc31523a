/*
 * Calls a locator's /find endpoint and returns the matched locations as LocatorGeocodeResult
 * objects. Entries of the reply's "locations" array are parsed one by one. The reply's
 * spatialReference is set on each of them, whatever its position relative to the array. The parser
 * is closed in a finally block.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.geocode.FindParams;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LocatorFindTask extends ServiceTask {
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception {
		return find();
	}

	public LocatorFindTask(FindParams input, String url,
			UserCredentials credentials) {
		this(input, url, credentials, null);
	}

	public LocatorFindTask(FindParams input, String url,
			UserCredentials credentials,TaskListener<List<LocatorGeocodeResult>> taskListener) {
		super(input, url, credentials, taskListener);
	}

	public List<LocatorGeocodeResult> find() throws Exception {
		JsonParser parser = RequestHandler.requestJson(getServiceURL() + "/find",
				actionInput.generateRequestParams(), getServiceCredentials());
		try {
		// A reply that fails this check raises an EsriServiceException, so callers never get a
		// partial list from it.
		boolean canParse = JsonUtil.isParsable(parser);
		if (!canParse) {
			throw new EsriServiceException("This response cannot be parsed.");
		}

		ArrayList<LocatorGeocodeResult> results = new ArrayList<LocatorGeocodeResult>();
		// Null until the spatialReference field is seen. Locations parsed earlier are fixed up
		// when it arrives.
		SpatialReference spatialReference = null;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String currentName = parser.getCurrentName();
			// Advances from the field name to its value before choosing a branch.
			parser.nextToken();

			if ("locations".equals(currentName)) {
				// Each iteration leaves the parser on one location object. fromJson is expected to
				// consume it up to its end.
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					LocatorGeocodeResult potentialLocation = LocatorGeocodeResult
							.fromJson(parser);
					if (spatialReference != null) {
						// assign the right spatial reference.
						potentialLocation.setSpatialreference(spatialReference);
					}

					results.add(potentialLocation);
				}

			} else if ("spatialReference".equals(currentName)) {
				spatialReference = SpatialReference.fromJson(parser);
				// Needed when spatialReference follows locations in the reply. Without it those
				// results would keep the reference fromJson gave them.
				if (!results.isEmpty()) {
					// patch up all the potential locations that already came
					// out with default spatial reference.
					for (LocatorGeocodeResult potentialLocation : results) {
						potentialLocation.setSpatialreference(spatialReference);
					}
				}
			} else {
				// skipChildren passes over a nested object or array, so the loop stays at the top
				// level.
				parser.skipChildren();
			}
		}

		// An empty list when the reply has no locations field.
		return results;
		} finally {
			parser.close();
		}
	}

}
