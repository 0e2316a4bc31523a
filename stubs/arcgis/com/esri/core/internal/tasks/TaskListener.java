/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.core.internal.tasks.TaskListener(该SDK无法获得)。
 * Stand-in: the type of the callback the tasks accept; the task code here runs synchronously and calls
 * no member of it.
 */
package com.esri.core.internal.tasks;

public interface TaskListener<V> {
}
