/*
 * When the marker adapter's data changes, hands its current marker list to the view; when the data
 * is invalidated, clears the markers from the panorama.
 */
package unnamed;

import android.database.DataSetObserver;

import com.qualelin.truevision.StreetView;

/**
 * 标注适配器的数据改变时重新读取标注列表(最多10个)放到全景上
 */
public class MarkerAdapterObserver extends DataSetObserver {
	final StreetView view;

	public MarkerAdapterObserver(StreetView view) {
		this.view = view;
	}

	@Override
	public void onChanged() {
		view.addMarker(view.mMarkerAdapter.getMarkerList());
	}

	@Override
	public void onInvalidated() {
		view.clearMarkerInPanorama();
	}
}
