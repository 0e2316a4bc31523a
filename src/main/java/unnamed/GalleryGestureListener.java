/*
 * Double-tap handler for the gallery: it records the selected ZoomImageView as the current image
 * and animates it over 200 ms about the screen centre, back to its fit scale when zoomed beyond
 * it, or to scale 1.0 otherwise.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.dmi.Main;
import com.qualelin.dmi.MyGallery;

// 创建一个手势的处理方法，用来实现对ZoomImageView的图片进行双击放大缩小的具体实现
public class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {

	final MyGallery gallery;

	private GalleryGestureListener(MyGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Delegates to the private constructor, which stores only the gallery.
	 */
	public GalleryGestureListener(MyGallery gallery, GalleryGestureListener listener) {
		this(gallery);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		View currentView = gallery.getSelectedView();
		if (currentView instanceof ZoomImageView) {
			MyGallery.setCurrentImage(gallery, (ZoomImageView) currentView);
			// Strict comparison: at exactly the fit scale the image goes to 1.0, so repeated
			// double taps toggle between the two scales.
			if (MyGallery.getCurrentImage(gallery).getScale() > MyGallery
					.getCurrentImage(gallery).getFitScale()) {
				MyGallery.getCurrentImage(gallery).animateZoom(
						MyGallery.getCurrentImage(gallery).getFitScale(),
						Main.screenWidth / 2, Main.screenHeight / 2, 200);
			} else {
				MyGallery.getCurrentImage(gallery).animateZoom(1.0f,
						Main.screenWidth / 2, Main.screenHeight / 2, 200);
			}
		}
		// Always reports the tap as consumed, even when the selected view is not a ZoomImageView.
		return true;
	}

}
