/*
 * Swipeable image pager: onDraw paints the current image and its two neighbours side by side,
 * shifted by offsetX, and drags change offsetX directly. On release, settle hands the remaining
 * offset to a new PictureAnimator, choosing one of four calls by drag direction and whether that
 * neighbour exists. A new touch first sets the running animator's stopped flag.
 */
package com.qualelin.TV.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.PictureAnimator;

/**
 * 图片浏览视图：逐张显示一组图片，左右拖动切换上一张、下一张
 */
public class PictureShow extends View {
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private int index = 0;
	/** 横向偏移：正值露出下一张，负值露出上一张 */
	private double offsetX = 0;
	private float lastTouchX;
	/**
	 * Replaced on every release, so this field always refers to the latest animator.
	 */
	private PictureAnimator animator = new PictureAnimator(this);

	public PictureShow(Context context) {
		super(context);
	}

	public void showImages(ArrayList<Bitmap> bitmaps) {
		images = bitmaps;
		index = 0;
		offsetX = 0;
		invalidate();
	}

	/**
	 * Stops at the last image; offsetX is left unchanged.
	 */
	public void showNext() {
		if (index < images.size() - 1) {
			index++;
		}
		invalidate();
	}

	public void showPrevious() {
		if (index > 0) {
			index--;
		}
		invalidate();
	}

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Neighbours sit one view width to each side; e.g. with width 1080 and offsetX 300, the
		// current image starts at -300 and the next at 780.
		drawImage(canvas, index - 1, (int) (-offsetX) - width);
		drawImage(canvas, index, (int) (-offsetX));
		drawImage(canvas, index + 1, (int) (-offsetX) + width);
	}

	private void drawImage(Canvas canvas, int i, int left) {
		// Missing, null or recycled bitmaps leave their slot empty.
		if (i < 0 || i >= images.size() || images.get(i) == null || images.get(i).isRecycled()) {
			return;
		}
		Bitmap bitmap = images.get(i);
		// Each image is stretched to the full view size, so its aspect ratio is not kept.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(left, 0, left + getWidth(), getHeight()), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			animator.stopped = true;
			lastTouchX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left by 50 px adds 50 to offsetX, which brings the next image in.
			offsetX -= event.getX() - lastTouchX;
			lastTouchX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			settle();
			break;
		}
		return true;
	}

	/**
	 * 松手后：拖过四分之一宽度且有相邻图片时滑到相邻图片，否则弹回
	 */
	private void settle() {
		int width = getWidth();
		animator = new PictureAnimator(this);
		// width / 4 is integer division, so with width 1080 the threshold is 270 px: an offset of
		// 300 with a next image takes the fourth branch, while 200 falls to a bounce-back branch.
		if (offsetX < -width / 4 && index > 0) {
			animator.start(offsetX, width, 0, 3);
		} else if (offsetX > width / 4 && index < images.size() - 1) {
			animator.start(offsetX, width, 0, 4);
		} else if (offsetX < 0) {
			animator.start(offsetX, 0, 0, 1);
		} else if (offsetX > 0) {
			animator.start(offsetX, 0, 0, 2);
		} else {
			// With no offset, nothing is started.
			return;
		}
		// The four-argument call always comes before this no-argument start().
		animator.start();
	}
}
