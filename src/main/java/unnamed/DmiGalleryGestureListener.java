/*
 * Gesture callbacks for the DMI gallery. A confirmed single tap is forwarded to the gallery's
 * street-view click listener when one is set. A double tap on an image item records it as the
 * gallery's selected image. It then animates that image's zoom over 200 ms about the gallery
 * centre, toggling between the image's lower and upper scale bounds.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qualelin.truevision.DMIGallery;
import com.qualelin.truevision.MyImageView;

/**
 * 画廊的手势: 单击通知点击监听, 双击在最小和最大比例之间缩放当前图片
 */
public class DmiGalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
	final DMIGallery gallery;

	private DmiGalleryGestureListener(DMIGallery gallery) {
		this.gallery = gallery;
	}

	public DmiGalleryGestureListener(DMIGallery gallery, DmiGalleryGestureListener listener) {
		this(gallery);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (DMIGallery.getClickStreetViewListener(gallery) != null) {
			DMIGallery.getClickStreetViewListener(gallery).onClickStreetView();
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		View currentView = gallery.getSelectedView();
		// Items that are not MyImageView are not zoomed, but the double tap still reports as
		// handled.
		if (currentView instanceof MyImageView) {
			DMIGallery.setSelectedImageView(gallery, (MyImageView) currentView);
			MyImageView image = DMIGallery.getSelectedImageView(gallery);
			// Above the lower bound it zooms out to that bound; at or below it, it zooms in to the
			// upper bound.
			float scale = image.getCurrentScale() > image.getLowerBound() ? image.getLowerBound() : image.getUpperBound();
			image.animateZoom(scale, gallery.getWidth() / 2, gallery.getHeight() / 2, 200);
		}
		return true;
	}
}
