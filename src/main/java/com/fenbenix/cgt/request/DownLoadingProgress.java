/*
 * Abstract callback that receives progress values while a data sync runs.
 */
package com.fenbenix.cgt.request;

public abstract class DownLoadingProgress {
    public abstract void onProgressUpdate(Integer progress, int value);
}
