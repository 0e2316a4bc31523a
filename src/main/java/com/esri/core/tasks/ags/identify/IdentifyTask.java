/*
 * Sends identify requests to one service URL. It keeps the URL and optional credentials, and each
 * execute call builds a new internal identify task from the caller's parameters and returns the
 * array that task produces.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.io.UserCredentials;

/**
 * <pre>
 * Identifies geographic features of a map service at the specified location.
 * Once an IdentifyTask is constructed, it can be executed with a set of IdentifyParameters.
 * </pre>
 */
@Deprecated
public class IdentifyTask {
	private String _url;
	private UserCredentials credential = null;
	
	/**
	 * Constructor that sets the endpoint URL of the IdentifyTask taken from the REST page of the service.
	 */
	public IdentifyTask(String url) {
		_url = url;
	}

	/**
	 * Constructor that sets the endpoint URL of the IdentifyTask taken from the REST page of the service. 
	 * This also sets the user credentials.
	 * 
	 * @param url   The URL of the service that the IdentifyTask needs to communicate with.
	 * @param credentials   The UserCredentials required to communicate with a secured server. 
	 */
	public IdentifyTask(String url, UserCredentials credentials) {
		_url = url;
		// Stores what getCopy returns rather than the passed object; a null argument leaves the
		// task without credentials.
		credential = (credentials != null) ? credentials.getCopy() : null;
	}
	
	/**
	 * Executes the task using the IdentifyParameters specified in identifyInput
	 * 
	 * @param identifyInput
	 *            The set of input parameters for the Identify Task.
	 * @return Identify results as an array
	 * @throws Exception
	 */
	public IdentifyResult[] execute(IdentifyParameters identifyInput) throws Exception {
		// A null identifyInput throws NullPointerException here. A fresh internal task is built on
		// every call, so one IdentifyTask can run several requests with no state carried between
		// them.
		com.esri.core.internal.tasks.ags.identify.IdentifyParameters internalIdentifyInput = identifyInput.getParams();
		com.esri.core.internal.tasks.ags.identify.IdentifyTask internalIdentifyTask = new com.esri.core.internal.tasks.ags.identify.IdentifyTask(
				internalIdentifyInput, _url, credential);
		return internalIdentifyTask.executeIdentify();
	}

}
