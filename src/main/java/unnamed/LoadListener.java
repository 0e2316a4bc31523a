/*
 * Single-method callback; GalleryAdapterCallback calls onLoaded when a station's first picture
 * appears.
 */
package unnamed;

/**
 * 加载完成监听
 */
public interface LoadListener {
	public void onLoaded();
}
