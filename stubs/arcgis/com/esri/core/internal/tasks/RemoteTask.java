/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.tasks.RemoteTask(该SDK无法获得)。
 * Stand-in: another generation's name for BaseTask.
 */
package com.esri.core.internal.tasks;

import com.esri.core.io.UserCredentials;

public abstract class RemoteTask<V> extends BaseTask<V> {
	private static final long serialVersionUID = 1L;

	public RemoteTask(TaskParameters actionInput, String serviceURL, UserCredentials credentials) {
		super(actionInput, serviceURL, credentials);
	}

	public RemoteTask(TaskParameters actionInput, String serviceURL, UserCredentials credentials,
			TaskListener<V> listener) {
		super(actionInput, serviceURL, credentials, listener);
	}
}
