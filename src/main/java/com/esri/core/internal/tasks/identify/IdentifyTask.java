/*
 * Runs an identify operation against a map service and returns the matched features as an array of
 * IdentifyResult. Construction rejects null or invalid IdentifyParameters up front, so
 * fetchIdentifyResults can build request parameters without rechecking them. It then requests
 * serviceURL plus /identify and walks the JSON reply with a streaming parser, keeping only the
 * entries of the results array.
 */
package com.esri.core.internal.tasks.identify;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Executes Identify task against a map service and generates identify results. 
 * This response is obtained asynchronously in a separate thread and a callback is sent to the listener.
 *
 */
public class IdentifyTask extends BaseTask<IdentifyResult[]> {

	private static final long serialVersionUID = 1L;

	/**
	 * Executes an Identify task on a spawned thread.
	 * 
	 * returns {@link IdentifyResult} identify results
	 */
	@Override
	public Object execute() throws Exception {
		return fetchIdentifyResults();
	}

	/**
	 * Creates a new IdentifyTask.
	 * 
	 * @param identifyParameters 
	 * 				{@link IdentifyParameters} input parameters such as geometry, spatial reference, extent etc.
	 * @param serviceURL 
	 * 				base serviceURL for the Endpoint - usually the MapServer url
	 * @param credentials optional
	 * 				{@link UserCredentials} 
	 * @param taskCallback 
	 * 				{@link TaskListener} for the Identify results
	 * 
	 */
	public IdentifyTask(IdentifyParameters identifyParameters, String serviceURL, UserCredentials credentials,
			TaskListener<IdentifyResult[]> taskCallback) {
		super(identifyParameters, serviceURL, credentials, taskCallback);
		// The null check has to follow the super call, which Java requires first; it keeps
		// validate below from being called on null.
		if (identifyParameters == null) {
			throw new EsriServiceException("The identify task requires input parameters");
		}
		// validate throws on a missing geometry or extent or on a non-positive image size,
		// aborting construction; its true return value is not used.
		identifyParameters.validate();
		setActionInput(identifyParameters);
	}

	/**
	 * Creates a new IdentifyTask.
	 * 
	 * @param identifyParameters 
	 * 				{@link IdentifyParameters} input parameters such as geometry, spatial reference, extent etc.
	 * @param serviceURL 
	 * 				base serviceURL for the Endpoint - usually the MapServer url
	 * @param credentials optional
	 * 				{@link UserCredentials} 
	 * 
	 */
	public IdentifyTask(IdentifyParameters identifyParameters, String serviceURL, UserCredentials credentials) {
		// Passes a null listener; the same null and validate checks run.
		this(identifyParameters, serviceURL, credentials, null);
	}


	/**
	 * Fetches Identify response using the {@link IdentifyParameters}. 
	 * 
	 * @return IdentifyResult[], to allow the user to programmatically choose the 
	 * 				layers to display the results.
	 * 
	 */
	public IdentifyResult[] fetchIdentifyResults() throws Exception {

		List<IdentifyResult> identifyResults = new ArrayList<IdentifyResult>();
		JsonParser parser = JsonRequestHandler.requestJson(serviceURL + "/identify", actionInput.generateRequestParams(),
				getServiceCredentials());
		try {
		// The reply must open with a JSON object; anything else is rejected before the field loop.
		if (!JsonUtil.isObjectStart(parser)) {
			throw new EsriServiceException("Unable to parse the Identify result Response.");
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {

			String fieldname = parser.getCurrentName();
			parser.nextToken(); // move to value, or
								// START_OBJECt/START_ARRAY

			if ("results".equals(fieldname)) { // contains an array of results
				// Each array element is parsed by IdentifyResult.fromJson in turn; an empty
				// results array leaves the list empty.
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					// read next Identify Result
					identifyResults.add(IdentifyResult.fromJson(parser));
				}
			} else {
				// Skips the nested object or array of any other field; for a scalar value
				// skipChildren does nothing, since nextToken already consumed it.
				parser.skipChildren();
			}
		}
		} finally {
			parser.close();
		}
		// A reply without a results field yields an empty array, not null.
		return identifyResults.toArray(new IdentifyResult[0]);
	}

}
