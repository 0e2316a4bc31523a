/*
 * Sends a reverse geocode request to the locator's /reverseGeocode endpoint with the fields from
 * ReverseGeocodeParams. The reply is parsed into one LocatorReverseGeocodeResult, and the parser
 * is closed afterwards.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;

import org.codehaus.jackson.JsonParser;

public class ReverseGeocodeTask extends ServiceTask {
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception {
		return reverseGeocode();
	}

	public ReverseGeocodeTask(ReverseGeocodeParams input, String url,
			UserCredentials credentials) {
		// Delegates with a null listener.
		this(input, url, credentials, null);
	}

	public ReverseGeocodeTask(ReverseGeocodeParams input, String url,
			UserCredentials credentials,TaskListener<LocatorReverseGeocodeResult> taskListener) {
		super(input, url, credentials, taskListener);
	}

	public LocatorReverseGeocodeResult reverseGeocode() throws Exception {

		JsonParser parser = RequestHandler.requestJson(
				getServiceURL() + "/reverseGeocode",
				actionInput.generateRequestParams(), getServiceCredentials());

		try {
			return LocatorReverseGeocodeResult.fromJson(parser);
		} finally {
			// Closes the parser even when LocatorReverseGeocodeResult.fromJson throws. A failure
			// inside requestJson leaves nothing to close.
			parser.close();
		}
	}

}
