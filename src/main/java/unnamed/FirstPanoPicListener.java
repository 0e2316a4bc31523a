/*
 * Callback fired once the first panorama picture has loaded.
 */
package unnamed;

/**
 * 全景首张图片加载完成
 */
public interface FirstPanoPicListener {
	public void onFirstPanoPicLoaded();
}
