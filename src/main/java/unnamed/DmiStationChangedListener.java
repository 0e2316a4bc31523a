/*
 * When loading finishes, it shows the DMI layer of its StreetView and hides that view's progress
 * bar.
 */
package unnamed;

import android.view.View;

import com.qualelin.truevision.StreetView;

/**
 * <p>DMI图片加载完成：显示DMI，隐藏进度条</p>
 */
public class DmiStationChangedListener implements LoadListener {
	final StreetView view;

	public DmiStationChangedListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onLoaded() {
		view.setDmiVisible();
		view.mProgressBar.setVisibility(View.GONE);
	}
}
