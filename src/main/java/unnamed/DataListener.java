/*
 * Callback for panorama data events: tiles to fetch, a new heading, and new view angles.
 */
package unnamed;

import java.util.List;

/**
 * 全景数据监听：需要加载的瓦片、朝向和视角的变化
 */
public interface DataListener {
	public void onTilesRequested(List tiles);

	public void onHeadingChanged(float heading);

	public void onAnglesChanged(double[] angles);
}
