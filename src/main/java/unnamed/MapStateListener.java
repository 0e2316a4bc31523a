/*
 * Listener for map loading: completion, a result URL, error text and a status code, each with a
 * success flag and an optional TrueMapException.
 */
package unnamed;

import com.qualelin.TV.Exception.TrueMapException;

/**
 * 地图状态监听器接口
 */
public interface MapStateListener {

	/**
	 * 加载地图结束
	 */
	public abstract void onComplete(boolean isSuccess, TrueMapException exception);

	public abstract void onResult(boolean isSuccess,String url,
								  TrueMapException exception);

	public abstract void onError(boolean isSuccess, String errorText,
								 TrueMapException exception);

	public abstract void onStatus(boolean isSuccess, String statusCode,
								  TrueMapException exception);



}
