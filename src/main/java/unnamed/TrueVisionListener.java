/*
 * Callback reporting when the view is ready or has failed.
 */
package unnamed;

import com.qualelin.TV.Exception.TrueMapException;

/**
 * 实景视图就绪与出错通知
 */
public interface TrueVisionListener {
	public void onReady();

	public void onError(boolean flag, TrueMapException exception);
}
