/*
 * Two-finger pinch zoom for the gallery's selected ZoomImageView: ACTION_DOWN records the image's
 * scale, the first two-pointer move records the finger spacing, and later moves zoom to the
 * starting scale times the ratio of current to recorded spacing.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.qualelin.dmi.MyGallery;

// 创建一个touch的处理方法，用来实现对ZoomImageView的图片进行双指来实现控制缩放大小的具体实现
public class GalleryTouchListener implements View.OnTouchListener {
	float startScale;
	/**
	 * Zero means no baseline spacing yet; reset on every ACTION_DOWN.
	 */
	float previousDistance;
	final MyGallery gallery;

	public GalleryTouchListener(MyGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View currentView = gallery.getSelectedView();
		if (currentView instanceof ZoomImageView) {
			MyGallery.setCurrentImage(gallery, (ZoomImageView) currentView);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				previousDistance = 0;
				startScale = MyGallery.getCurrentImage(gallery).getScale();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE
					&& event.getPointerCount() == 2) {
				float spacingX = event.getX(0) - event.getX(1);
				float spacingY = event.getY(0) - event.getY(1);
				float currentDistance = (float) Math.sqrt(spacingX * spacingX
						+ spacingY * spacingY);
				if (previousDistance == 0) {
					previousDistance = currentDistance;
				} else {
					// The baseline is not updated during the gesture, so the ratio is taken
					// against the first spacing: 100 then 150 with start scale 1.0 zooms to 1.5.
					float scaleFactor = currentDistance / previousDistance;
					// The focus point is the midpoint between the two pointers.
					MyGallery.getCurrentImage(gallery).zoomTo(
							startScale * scaleFactor,
							event.getX(1) + spacingX / 2, event.getY(1) + spacingY / 2);
				}
			}

		}
		// Returning false leaves the event unconsumed, so it still passes on to the view's own
		// touch handling.
		return false;
	}

}
