/*
 * 替身: 代替 ArcGIS Runtime SDK for Android 的 com.esri.android.map.Callout(该SDK无法获得)。
 * Stand-in: a view shown on the map view at a map point, up to a maximum size.
 */
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

/**
 * Keeps the content view and anchor, placing the bare view's bottom centre on the anchor; unlike
 * the ArcGIS Callout, this stub draws no frame or leader.
 */
public class Callout {
	private final MapView map;
	private View content;
	private Point anchor;
	private int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;

	Callout(MapView map) {
		this.map = map;
	}

	public void show(Point point, View view) {
		hide();
		anchor = point;
		content = view;
		if (view.getParent() == null) {
			map.showContent(view);
		}
	}

	public void hide() {
		if (content != null && content.getParent() == map) {
			map.removeContent(content);
		}
		content = null;
		anchor = null;
	}

	public boolean isShowing() {
		return content != null;
	}

	public View getContent() {
		return content;
	}

	public Point getLocation() {
		return anchor;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	void measureContent() {
		if (content != null) {
			content.measure(View.MeasureSpec.makeMeasureSpec(Math.min(maxWidth, map.getMeasuredWidth()),
					View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(Math.min(maxHeight,
					map.getMeasuredHeight()), View.MeasureSpec.AT_MOST));
		}
	}

	/** 内容的底边中点对准锚点 */
	void layoutContent() {
		if (content != null) {
			Point p = map.toScreenPoint(anchor);
			int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
			int left = (int) p.getX() - w / 2, top = (int) p.getY() - h;
			content.layout(left, top, left + w, top + h);
		}
	}
}
