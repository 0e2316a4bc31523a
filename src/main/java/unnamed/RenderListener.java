/*
 * Callback fired when the panorama zoom level changes.
 */
package unnamed;

/**
 * 全景缩放级别改变
 */
public interface RenderListener {
	public void onZoomChanged();
}
