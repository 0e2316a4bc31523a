/*
 * Callback that receives the id of a station to be loaded.
 */
package unnamed;

/**
 * 请求加载站点：全景中选中了另一站点时由LDPanorama通知
 */
public interface OnlineListener {
	public void onLoadRequest(String stationId);
}
