/*
 * Callback with three image notices, each carrying a flag, a path and an exception.
 */
package unnamed;

import com.qualelin.TV.Exception.TrueMapException;

/**
 * 影像状态通知：加载、重置、识别
 */
public interface PanoramaListener {
	public void onImageLoaded(boolean originChanged, String path, TrueMapException e);

	public void onImageReset(boolean resetImageMatrix, String path, TrueMapException e);

	public void onImageDetected(boolean imageDetected, String path, TrueMapException e);
}
