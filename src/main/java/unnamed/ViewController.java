/*
 * Callback for the three stages of a panorama load.
 */
package unnamed;

/**
 * 全景加载状态：开始加载、图片就绪、无全景
 */
public interface ViewController {
	public void onLoadStarted();

	public void onImageReady();

	public void onLoadFinished();
}
