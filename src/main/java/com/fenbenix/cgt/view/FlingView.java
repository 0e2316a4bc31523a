/*
 * Shows one bitmap of an array at a time, scaled to fit and centred. A horizontal fling moves to
 * the neighbouring index when it exists, redraws and reports the new index to the listener;
 * setPosition changes the index without notifying.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片浏览视图：左右滑动切换图片，切换后通知当前序号
 */
public class FlingView extends View {

	/**
	 * 图片序号改变的回调
	 */
	public abstract class OnIndexChange {
		public abstract void onIndexChanged(int nowIndex);
	}

	private Bitmap[] bitmaps = new Bitmap[0];
	private int position = 0;
	private OnIndexChange onIndexChange;
	private GestureDetector gestureDetector;

	public FlingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true on down is what lets the detector go on to report the
						// fling.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A leftward fling (negative velocity) moves forward: at position 2 of 5
						// it goes to 3. Flings past either end are ignored.
						int next = velocityX < 0 ? position + 1 : position - 1;
						if (next >= 0 && next < bitmaps.length) {
							setPosition(next);
							if (onIndexChange != null) {
								onIndexChange.onIndexChanged(next);
							}
						}
						return true;
					}
				});
	}

	public void setBitmaps(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	public void setOnIndexChange(OnIndexChange onIndexChange) {
		this.onIndexChange = onIndexChange;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An empty array or an out-of-range index draws nothing.
		if (position < 0 || position >= bitmaps.length) {
			return;
		}
		Bitmap bitmap = bitmaps[position];
		// The smaller ratio keeps the whole bitmap visible: a 2000×1000 bitmap in a 1080×1920 view
		// scales by 0.54 to 1080×540 and is drawn 690 px from the top.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(),
				(float) getHeight() / bitmap.getHeight());
		int w = (int) (bitmap.getWidth() * scale);
		int h = (int) (bitmap.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), null);
	}
}
