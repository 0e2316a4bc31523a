/*
 * Callback fired once the first panorama picture has loaded.
 */
package unnamed;

/**
 * 首次全景图片加载完成监听接口
 */
public interface OnFirstPanoPicLoadListener {
	public void onFirstPanoPicLoad();
}
