/*
 * Tells a feature service to unregister a replica and returns the parsed GeodatabaseTaskResult.
 * unRegisterReplica sends the parameters to the service URL plus /unRegisterReplica and hands the
 * JSON reply to GeodatabaseTaskResult.fromJson. The parameters are typed only as TaskParameters,
 * and nothing is validated here, so their generateRequestParams alone decides what the service
 * receives.
 */
package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GeodatabaseTaskResult;

import org.codehaus.jackson.JsonParser;

/**
 * Unregister replica tasks executes asynchronously on a spawned thread and
 * invokes the listener when the request is complete.
 * 
 */
public class UnregisterReplicaTask extends BaseTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Executes a UnregisterReplica task on a spawned thread.
	 * 
	 * @return GeodatabaseTaskResult
	 */
	@Override
	public Object execute() throws Exception {

		return unRegisterReplica();
	}

	/**
	 * Creates a UnregisterReplica task.
	 * 
	 * @param params
	 *            replica info
	 * @param serviceURL
	 *            feature service REST endpoint URL
	 * @param credentials
	 *            credentials to authenticate with secured service
	 * 
	 */
	public UnregisterReplicaTask(TaskParameters params, String serviceURL, UserCredentials credentials) {
		super(params, serviceURL, credentials);
	}

	/**
	 * Creates a UnregisterReplica task.
	 * 
	 * @param params
	 *            replica info
	 * @param serviceURL
	 *            feature service REST endpoint URL
	 * @param credentials
	 *            credentials to authenticate with secured service
	 * @param listener
	 *            {@link TaskListener} or null when no callback is required
	 * 
	 */
	public UnregisterReplicaTask(TaskParameters params, String serviceURL, UserCredentials credentials,
			TaskListener listener) {
		super(params, serviceURL, credentials, listener);
	}

	/**
	 * Unregister a replica that is no longer needed.
	 * 
	 * 
	 * @return GeodatabaseTaskResult contain result of the execution
	 */
	public GeodatabaseTaskResult unRegisterReplica() throws Exception {

		// The service URL gets /unRegisterReplica appended, so .../FeatureServer becomes
		// .../FeatureServer/unRegisterReplica; the form fields come from the parameters object
		// given at construction.
		JsonParser parser = JsonRequestHandler.executeForJson(getServiceURL() + "/unRegisterReplica", actionInput.generateRequestParams(),
				false,
				getServiceCredentials());
		GeodatabaseTaskResult result;
		try {
			result = GeodatabaseTaskResult.fromJson(parser);
		} finally {
			// The parser is closed after fromJson, whether or not parsing succeeds; an exception from the request
			// or from parsing propagates out of execute unchanged.
			parser.close();
		}

		return result;
	}
}
