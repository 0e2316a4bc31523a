/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.tasks.TaskParameters(该SDK无法获得)。
 * Stand-in: the inputs of one REST operation, turned into request parameters by each subclass.
 */
package com.esri.core.internal.tasks;

import java.io.Serializable;
import java.util.Map;

public abstract class TaskParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract Map<String, String> generateRequestParams() throws Exception;

	public abstract boolean validate();
}
