/*
 * Callback fired when fetching station data fails.
 */
package unnamed;

/**
 * 站点数据获取出错
 */
public interface StationErrorListener {
	public void onStationError();
}
