/*
 * Maps load lifecycle events onto StreetView widgets. Start shows the progress bar and stop hides
 * it. Error hides both the progress bar and the DMI layout.
 */
package unnamed;

import android.view.View;

import com.qualelin.truevision.StreetView;

/**
 * <p>DMI站点状态：开始加载时显示进度条，出错或重置时隐藏DMI</p>
 */
public class DmiStationSelectedListener implements LifecycleCallback {
	final StreetView view;

	public DmiStationSelectedListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onStart() {
		view.mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		view.mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
		view.mProgressBar.setVisibility(View.GONE);
		view.mDmiRelativeLayout.setVisibility(View.GONE);
	}
}
