/*
 * Handles onSameStation, which StationHandler calls when the fetched station matches the last one,
 * by hiding the StreetView's progress bar.
 */
package unnamed;

import android.view.View;

import com.qualelin.truevision.StreetView;

/**
 * 取到的还是正在显示的站点：不重新加载，只隐藏进度条
 */
public class SameStationListener implements AbnormalStationListener {
	final StreetView view;

	public SameStationListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onSameStation() {
		view.mProgressBar.setVisibility(View.GONE);
	}
}
