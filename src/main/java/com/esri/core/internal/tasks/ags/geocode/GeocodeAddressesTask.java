/*
 * Posts the prepared batch of addresses to the locator's geocodeAddresses endpoint and builds one
 * BatchGeocodeResult from the JSON reply. execute delegates to fetchBatchResult. The base
 * RemoteTask supplies the service URL and credentials, and actionInput supplies the request
 * fields.
 */
package com.esri.core.internal.tasks.ags.geocode;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.RemoteTask;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.geocode.BatchGeocodeResult;

import org.codehaus.jackson.JsonParser;

public class GeocodeAddressesTask extends RemoteTask {

	private static final long serialVersionUID = 1L;

	public GeocodeAddressesTask(TaskParameters parameters, String url,
	    UserCredentials credentials) {
		this(parameters, url, credentials, null);
	}

	public GeocodeAddressesTask(TaskParameters parameters, String url,
	    UserCredentials credentials, TaskListener listener) {
		super(parameters, url, credentials, listener);
	}

	@Override
	public Object execute() throws Exception {
		return fetchBatchResult();
	}

	/**
	 * Parsing of the reply is left entirely to BatchGeocodeResult.fromJson, and every failure
	 * propagates to the caller.
	 */
	public BatchGeocodeResult fetchBatchResult() throws Exception {
			String url = getServiceURL() + "/geocodeAddresses";

			JsonParser jsonParser = RequestHandler.requestJson(url,
			    actionInput.generateRequestParams(), getServiceCredentials());

			try {
				return BatchGeocodeResult.fromJson(jsonParser);
			} finally {
				jsonParser.close();
			}

	}
}
