/*
 * Asks a feature service to synchronize a replica and returns the status URL for the server-side
 * job. synchronizeReplica sends the sync parameters to the service URL plus /synchronizeReplica.
 * It takes the first statusUrl field found anywhere in the JSON reply. Unlike the replica creation
 * task, these constructors do not validate the parameters, so nothing is checked before the
 * request is sent.
 */
package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.SyncGeodatabaseParameters;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * Executes the synchronization of feature service replica. The class executes
 * SyncGeodatabaseParameters asynchronously on a spawned thread and returns the
 * url for the geodatabase data request; additionally, a listener can be passed
 * which will be invoked with the status URL upon completion of the
 * request.
 * 
 */
public class SyncReplicaTask extends BaseTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Executes a SyncReplica task on a spawned thread.
	 * 
	 * @return A string that contains the URL reference to the status of the
	 *         asynchronous operation.
	 */
	@Override
	public Object execute() throws Exception {
		return synchronizeReplica();
	}

	/**
	 * Creates a SyncReplica task.
	 * 
	 * @param syncParams
	 *            SyncGeodatabase parameters object
	 * @param serviceURL
	 *            the feature service REST endpoint URL
	 * @param credentials
	 *            the credential for the secured service
	 * 
	 */
	public SyncReplicaTask(SyncGeodatabaseParameters syncParams, String serviceURL, UserCredentials credentials) {
		super(syncParams, serviceURL, credentials);
	}

	/**
	 * Creates a SyncReplica task.
	 * 
	 * @param syncParams
	 *            SyncGeodatabase parameters object
	 * @param serviceURL
	 *            the feature service REST endpoint URL
	 * @param credentials
	 *            the credential for the secured service
	 * @param listener
	 *            listener for task events
	 * 
	 */
	public SyncReplicaTask(SyncGeodatabaseParameters syncParams, String serviceURL, UserCredentials credentials,
			TaskListener<String> listener) {
		super(syncParams, serviceURL, credentials, listener);
	}

	/**
	 * Sends the synchronizeReplica request.
	 * 
	 * @return status URL
	 */
	public String synchronizeReplica() throws Exception {

		String statusUrl = "";
		// The operation name is appended to the service URL, so .../FeatureServer becomes
		// .../FeatureServer/synchronizeReplica.
		JsonParser parser = JsonRequestHandler.executeForJson(getServiceURL()
				+ "/synchronizeReplica", actionInput.generateRequestParams(), false , getServiceCredentials());
		try {
			JsonNode rootNode = JsonUtil.getObjectMapper().readTree(parser);
			JsonNode urlNode = rootNode.findValue("statusUrl");
			// A reply with no statusUrl field gives an empty string, never null, so callers test for
			// an empty value rather than null.
			statusUrl = (urlNode != null) ? urlNode.getTextValue() : "";
		} finally {
			// The parser is closed after readTree has consumed the reply or failed to read it.
			parser.close();
		}

		return statusUrl;
	}
}
