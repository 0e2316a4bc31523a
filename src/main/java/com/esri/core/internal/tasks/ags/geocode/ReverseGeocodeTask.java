/*
 * Sends a point to the locator's reverseGeocode endpoint and parses the JSON reply into a single
 * LocatorReverseGeocodeResult. execute delegates to reverseGeocode. The request fields come from
 * the ReverseGeocodeParams passed in, and the URL and credentials come from the base RemoteTask.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.RemoteTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;

import org.codehaus.jackson.JsonParser;

public class ReverseGeocodeTask extends RemoteTask {

	private static final long serialVersionUID = 1L;

	public ReverseGeocodeTask(ReverseGeocodeParams parameters, String url,
			UserCredentials credentials) {
		this(parameters, url, credentials, null);
	}

	public ReverseGeocodeTask(ReverseGeocodeParams parameters, String url,
			UserCredentials credentials,
			TaskListener<LocatorReverseGeocodeResult> listener) {
		super(parameters, url, credentials, listener);
	}

	@Override
	public Object execute() throws Exception {
		return reverseGeocode();
	}

	/**
	 * No check is made on the reply before it is handed to the result's fromJson, and any
	 * exception reaches the caller.
	 */
	public LocatorReverseGeocodeResult reverseGeocode() throws Exception {
			String url = getServiceURL() + "/reverseGeocode";

			JsonParser jsonParser = RequestHandler.requestJson(url,
			    actionInput.generateRequestParams(), getServiceCredentials());

			try {
				return LocatorReverseGeocodeResult.fromJson(jsonParser);
			} finally {
				jsonParser.close();
			}

	}
}
