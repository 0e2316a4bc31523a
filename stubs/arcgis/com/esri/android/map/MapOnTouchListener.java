/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.MapOnTouchListener(该SDK无法获得)。
 * Stand-in: the map view's touch handling. A touch that ends where it began is a single tap (passed to
 * the map's OnSingleTapListener); one that moves drags the map along.
 */
package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapOnTouchListener implements View.OnTouchListener {
	private final MapView map;
	private final int touchSlop;
	private MotionEvent down;
	private float lastX, lastY;
	private boolean dragging;

	public MapOnTouchListener(Context context, MapView view) {
		map = view;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down = MotionEvent.obtain(event);
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (down == null) {
				return false;
			}
			if (!dragging && Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				onDragPointerMove(down, event);
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (down == null) {
				return false;
			}
			boolean handled = dragging ? onDragPointerUp(down, event) : onSingleTap(event);
			down.recycle();
			down = null;
			return handled;
		default:
			return false;
		}
	}

	public boolean onSingleTap(MotionEvent point) {
		map.fireSingleTap(point.getX(), point.getY());
		return true;
	}

	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		map.panBy(lastX - to.getX(), lastY - to.getY());
		return true;
	}

	public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
		return true;
	}
}
