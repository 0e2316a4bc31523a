/*
 * Passes the gallery adapter's image preload status on to the gallery's own preload listener, when
 * one is set; station preload status is not forwarded anywhere.
 */
package unnamed;

import com.qualelin.truevision.DMIGallery;
import com.qualelin.truevision.PreloadDataListener;

/**
 * 转发站点图片的预加载状态给画廊的预加载监听
 */
public class GalleryAdapterHandler implements PreloadDataListener {
	final DMIGallery gallery;

	public GalleryAdapterHandler(DMIGallery gallery) {
		this.gallery = gallery;
	}

	public void stationPreload(int status) {
	}

	public void imagePreload(int status) {
		if (DMIGallery.getPreloadDataListener(gallery) != null) {
			DMIGallery.getPreloadDataListener(gallery).imagePreload(status);
		}
	}
}
