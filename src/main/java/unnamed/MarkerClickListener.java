/*
 * Bound to the name label of one marker. A tap reports that marker's level to the view's optional
 * mOnClickMarkerListener, reached through the parent MarkerLayoutListener.
 */
package unnamed;

import android.view.View;

/**
 * 标签的点击监听
 */
class MarkerClickListener implements View.OnClickListener {
	final MarkerLayoutListener parent;
	private final LocatedMarker marker;
	
	MarkerClickListener(MarkerLayoutListener parent, LocatedMarker marker) {
		this.parent = parent;
		this.marker = marker;
	}
	
	@Override
	public void onClick(View v) {
		if (parent.view.mOnClickMarkerListener != null) {
			parent.view.mOnClickMarkerListener.click(marker.getLevel());
		}
	}
}
