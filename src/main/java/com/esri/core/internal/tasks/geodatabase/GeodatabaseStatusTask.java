/*
 * Polls a geodatabase job's status URL and turns the JSON reply into a GeodatabaseStatusInfo.
 * fetchStatusInfo moves any query string of the stored URL into the request parameters and fetches
 * from the bare URL. It fills in the update URL when the response has none. Failures inside the
 * request come back as a status object built from the exception, not as a thrown exception.
 */
package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseStatusInfo;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * Fetches the current status of a GeoDatabase request from the ArcGIS Server
 * feature service.
 * 
 */
public class GeodatabaseStatusTask extends BaseTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Fetches the task's result.
	 * {@link GeodatabaseStatusInfo}
	 */
	@Override
	public Object execute() throws Exception {
		return fetchStatusInfo();
	}

	/**
	 * Creates the task for the description at the URL. The credentials will be used
	 * to connect to a secured resource.
	 * 
	 * @param url
	 *            the rest url for the geodatabase service
	 * @param credentials
	 *            credentials to authenticate with a secured resource
	 * 
	 */
	public GeodatabaseStatusTask(String url, UserCredentials credentials) {
		super(null, url, credentials);
	}

	/**
	 * Creates the task for the description at the URL. The listener will be
	 * called when the operation completes or fails. The credentials will be used
	 * to connect to a secured resource.
	 * 
	 * @param url
	 *            the rest url for the geodatabase service
	 * @param credentials
	 *            credentials to authenticate with a secured resource
	 * @param listener
	 *            the listener to invoke
	 * 
	 */
	public GeodatabaseStatusTask(String url, UserCredentials credentials, TaskListener<GeodatabaseStatusInfo> listener) {
		super(null, url, credentials, listener);
	}

	/**
	 * Fetches the status of the geodatabase data request.
	 * 
	 * @return the current status of the geodatabase data request
	 * 
	 */
	public GeodatabaseStatusInfo fetchStatusInfo() throws EsriSecurityException, Exception {

		GeodatabaseStatusInfo ret = null;

		Map<String, String> parameters = new HashMap<String, String>();
		// This is put before the query is merged, so an f argument in the URL's own query
		// overrides this default.
		parameters.put("f", "json");
		String statusUrl = getServiceURL();
		String url = statusUrl;

		try {
			URL u = new URL(url);
			String query = u.getQuery();
			if (query != null && query.length() > 0) {
				String[] args = query.split("&");
				for (String arg : args) {
					String[] val = arg.split("=", 2);
					// An argument without '=' is sent with an empty value; for example
					// token=abc&flag yields token mapped to abc and flag mapped to the empty
					// string.
					parameters.put(val[0], val.length > 1 ? val[1] : "");
				}

				// Cuts the query off the URL, since it now travels as parameters and would
				// otherwise be sent twice.
				url = url.substring(0, url.indexOf('?'));
			}

			JsonParser pc = JsonRequestHandler.fetchJson(url, parameters, getServiceCredentials());
			try {
			ret = GeodatabaseStatusInfo.fromJson(pc);
			if (ret.getUpdateUrl() == null) {
				// Falls back to the full status URL as stored on the task, query included.
				ret.setUpdateUrl(statusUrl);
			}

			} finally {
				pc.close();
			}
		} catch (Exception ex) {
			ret = new GeodatabaseStatusInfo(ex);
		}

		return ret;
	}
}
