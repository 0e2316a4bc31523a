/*
 * Starts a server-side replica creation on a feature service and returns the status URL the
 * service gives back for that job. Both constructors check the generate parameters at once, so a
 * parameter set that validate rejects never becomes a task. createReplica then sends those
 * parameters to the service URL plus /createReplica and pulls statusUrl out of the JSON reply.
 */
package com.esri.core.internal.tasks.geodatabase;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.BaseTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.geodatabase.GenerateGeodatabaseParameters;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * This class executes CreateReplica asynchronously on a spawned thread and
 * returns the url for the geodatabase data request; additionally, a listener
 * class can be passed which will be invoked with the status URL upon
 * completion of the request.
 * 
 */
public class CreateReplicaTask extends BaseTask {

	private static final long serialVersionUID = 1L;

	/**
	 * Executes a CreateReplica task on a spawned thread.
	 * 
	 * @return A string that contains the URL reference to the status of the
	 *         asynchronous operation.
	 * 
	 */
	@Override
	public Object execute() throws Exception {
		return createReplica();
	}

	/**
	 * Creates a CreateReplica task.
	 * 
	 * @param gdbParams
	 *            generate gdb parameters
	 * @param serviceURL
	 *            feature service URL that supports replication
	 * @param credentials
	 *            credentials to authenticate with secured service
	 * 
	 */
	public CreateReplicaTask(GenerateGeodatabaseParameters gdbParams, String serviceURL, UserCredentials credentials) {
		super(gdbParams, serviceURL, credentials);
		// A false result from validate aborts construction with an EsriServiceException, so
		// execute can only run on parameters that passed this check.
		if (!gdbParams.validate()) {
			throw new EsriServiceException("At least one parameter is missing or incorrect. "
					+ "Note that geodatabase extent and layers parameter are required.");
		}
	}

	/**
	 * Creates a CreateReplica task.
	 * 
	 * @param gdbParams
	 *            generate gdb parameters
	 * @param serviceURL
	 *            feature service URL that supports replication
	 * @param credentials
	 *            credentials to authenticate with secured service
	 * @param listener
	 *            {@link TaskListener} or null when no callback is required
	 * 
	 */
	public CreateReplicaTask(GenerateGeodatabaseParameters gdbParams, String serviceURL, UserCredentials credentials,
			TaskListener<String> listener) {
		super(gdbParams, serviceURL, credentials, listener);
		// Same check as the three-argument constructor; it runs after the listener is handed to
		// the superclass, but the exception still keeps the task from being returned.
		if (!gdbParams.validate()) {
			throw new EsriServiceException("At least one parameter is missing or incorrect. "
					+ "Note that geodatabase extent and layers parameter are required.");
		}
	}

	/**
	 * Executes a CreateReplica task.
	 * 
	 * @return A string that contains the URL reference to the status of the
	 *         asynchronous operation.
	 * 
	 */
	public String createReplica() throws Exception {

		String statusUrl = "";
		JsonParser parser = JsonRequestHandler.executeForJson(getServiceURL()
				+ "/createReplica", actionInput.generateRequestParams(), false , getServiceCredentials());
		try {
			JsonNode rootNode = JsonUtil.getObjectMapper().readTree(parser);
			// findValue searches the whole tree, so statusUrl is found even when nested. A reply
			// without it yields an empty string rather than null.
			JsonNode urlNode = rootNode.findValue("statusUrl");
			statusUrl = (urlNode != null) ? urlNode.getTextValue() : "";
		} finally {
			parser.close();
		}

		return statusUrl;
	}

}
