/*
 * Reports that a station's first picture is on screen by calling the gallery's load listener and
 * then its first-picture listener; either one is skipped when it is not set.
 */
package unnamed;

import com.qualelin.truevision.DMIGallery;

/**
 * 站点的首张图片显示后, 通知画廊的加载监听
 */
public class GalleryAdapterCallback implements DmiLoadListener {
	final DMIGallery gallery;

	public GalleryAdapterCallback(DMIGallery gallery) {
		this.gallery = gallery;
	}

	public void onFirstPictureLoaded() {
		if (DMIGallery.getLoadListener(gallery) != null) {
			DMIGallery.getLoadListener(gallery).onLoaded();
		}
		if (DMIGallery.getFirstPictureLoadListener(gallery) != null) {
			DMIGallery.getFirstPictureLoadListener(gallery).onFirstPictureLoaded();
		}
	}
}
