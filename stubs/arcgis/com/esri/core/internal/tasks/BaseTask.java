/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.tasks.BaseTask(该SDK无法获得)。
 * Stand-in: one REST operation on a service URL, with its parameters (actionInput) and credentials;
 * execute() runs it and returns its result. The listener is accepted for the task classes' signatures;
 * nothing here runs a task asynchronously.
 */
package com.esri.core.internal.tasks;

import com.esri.core.io.UserCredentials;

import java.io.Serializable;

public abstract class BaseTask<V> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String serviceURL;
	protected TaskParameters actionInput;
	private UserCredentials credentials;

	public BaseTask(TaskParameters actionInput, String serviceURL, UserCredentials credentials) {
		this(actionInput, serviceURL, credentials, null);
	}

	public BaseTask(TaskParameters actionInput, String serviceURL, UserCredentials credentials,
			TaskListener<V> listener) {
		this.actionInput = actionInput;
		this.serviceURL = serviceURL;
		this.credentials = credentials;
	}

	public abstract Object execute() throws Exception;

	public String getServiceURL() {
		return serviceURL;
	}

	public UserCredentials getServiceCredentials() {
		return credentials;
	}

	public void setActionInput(TaskParameters actionInput) {
		this.actionInput = actionInput;
	}
}
