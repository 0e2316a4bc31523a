/*
 * Posts address records to the locator's /geocodeAddresses endpoint and parses the reply with
 * BatchGeocodeResult.fromJson. The parser is closed whether or not parsing succeeds.
 */
package com.esri.core.internal.tasks.geocode;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.BatchGeocodeResult;

import org.codehaus.jackson.JsonParser;

public class BatchGeocodeTask extends ServiceTask {
	private static final long serialVersionUID = 1L;

	@Override
	public Object execute() throws Exception {
		return geocodeAddresses();
	}

	public BatchGeocodeTask(TaskParameters input, String url,
			UserCredentials credentials) {
		// No listener is passed on, so the base task gets null.
		this(input, url, credentials, null);
	}

	public BatchGeocodeTask(TaskParameters input, String url, UserCredentials credentials,TaskListener listener) {
		super(input, url, credentials, listener);
	}

	public BatchGeocodeResult geocodeAddresses() throws Exception {

		String url = getServiceURL() + "/geocodeAddresses";
		JsonParser parser = RequestHandler.requestJson(url,
				actionInput.generateRequestParams(), getServiceCredentials());

		try {
			return BatchGeocodeResult.fromJson(parser);
		} finally {
			// Runs even when fromJson throws. If requestJson itself throws, there is no parser to
			// close.
			parser.close();
		}
	}

}
