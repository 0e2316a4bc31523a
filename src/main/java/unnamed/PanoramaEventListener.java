/*
 * Callback for an arrow's target station, or a plain tap.
 */
package unnamed;

/**
 * 全景事件：选中箭头所指的站点，或点击了全景
 */
public interface PanoramaEventListener {
	public void onPathSelected(String stationId);

	public void onTap();
}
