/*
 * Gallery that lets an enlarged ZoomImageView be panned before a horizontal swipe moves to the
 * next page. onScroll compares the selected image's scaled size with Main.screenWidth and
 * Main.screenHeight. An image that fits scrolls the gallery as usual, while a larger one is
 * translated until its edge reaches the screen edge, and only then does the gallery scroll. On
 * ACTION_UP, onTouchEvent flings an oversized image vertically to close any gap above or below it.
 * currentImage holds the last selected ZoomImageView either method saw, and the static accessors
 * expose it.
 */
package com.qualelin.dmi;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import unnamed.GalleryGestureListener;
import unnamed.GalleryTouchListener;
import unnamed.ZoomImageView;

public class MyGallery extends Gallery {
	private ZoomImageView currentImage;
	private GestureDetector gestureDetector;

	public static ZoomImageView getCurrentImage(MyGallery gallery) {
		return gallery.currentImage;
	}

	public static void setCurrentImage(MyGallery gallery, ZoomImageView image) {
		gallery.currentImage = image;
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor assigns gestureDetector, and onTouchEvent dereferences it on every
		// event.
		gestureDetector = new GestureDetector(new GalleryGestureListener(this, null));
		this.setOnTouchListener(new GalleryTouchListener(this));
	}

	public MyGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			View view = this.getSelectedView();
			if (view instanceof ZoomImageView) {
				currentImage = (ZoomImageView) view;

				// Displayed size is scale times bitmap size. For example, a scale of 2 on a
				// 400x300 bitmap gives 800x600, and that is what the screen comparison below uses.
				float bitmapWidth = currentImage.getScale()
						* currentImage.getBitmapWidth();
				float bitmapHeight = currentImage.getScale()
						* currentImage.getBitmapHeight();

				int imageWidth = (int) bitmapWidth;
				int imageHeight = (int) bitmapHeight;

				if (imageWidth <= Main.screenWidth
						&& imageHeight <= Main.screenHeight) {

				} else {
					float[] values = new float[9];
					currentImage.getImageMatrix().getValues(values);

					// A positive top means a gap above the image, so flinging by -top pulls it up.
					// A bottom edge above the screen height means a gap below, closed by flinging
					// the difference downward.
					float top = values[Matrix.MTRANS_Y];// Y轴方向上图片剪切的距离，缩滚过后这个值是负值。
					float bottom = top + bitmapHeight;
					if (top > 0) {
						currentImage.fling(-top, 200);
					}
					Log.i("manga", "bottom:" + bottom);
					if (bottom < Main.screenHeight) {
						currentImage.fling(Main.screenHeight - bottom, 200);
					}

				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returns false without calling super, so the gallery's own fling handling does not run
		// for a fast swipe.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = this.getSelectedView();

		if (view instanceof ZoomImageView) {
			currentImage = (ZoomImageView) view;

			float[] values = new float[9];
			currentImage.getImageMatrix().getValues(values);

			float bitmapWidth = currentImage.getScale()
					* currentImage.getBitmapWidth();
			float bitmapHeight = currentImage.getScale()
					* currentImage.getBitmapHeight();

			int imageWidth = (int) bitmapWidth;
			int imageHeight = (int) bitmapHeight;

			if (imageWidth <= Main.screenWidth
					&& imageHeight <= Main.screenHeight) {
				super.onScroll(e1, e2, distanceX, distanceY);
			} else {

				float right = values[Matrix.MTRANS_X] + bitmapWidth;
				Rect rect = new Rect();
				currentImage.getGlobalVisibleRect(rect);
				if (distanceX == 0) {
					currentImage.translate(-distanceX, -distanceY); // 滑动图片
				} else if (distanceX > 0) { // 手指向左滑
					// On a left swipe the gallery scrolls if the view is already offset on screen
					// or the image's right edge is inside the screen. Otherwise the image pans.
					if (rect.left > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (right < Main.screenWidth) { // 右边界已到达最右则可以切换图片
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.translate(-distanceX, -distanceY); // 滑动图片
					}

				} else if (distanceX < 0) {
					if (rect.right < Main.screenWidth) { // 右边界已到达最右则可以切换图片
						super.onScroll(e1, e2, distanceX, distanceY);
					} else if (values[Matrix.MTRANS_X] > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.translate(-distanceX, -distanceY); // 滑动图片
					}

				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}

		return false;
	}
}
