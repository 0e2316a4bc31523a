/*
 * On a station fetch error, hides the street view's progress bar and shows a short network-error
 * toast. It touches views, so it must run on the UI thread.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qualelin.R;
import com.qualelin.truevision.StreetView;

/**
 * 站点数据获取出错：隐藏进度条并提示
 */
public class GetStationErrorListener implements StationErrorListener {
	final StreetView view;

	public GetStationErrorListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onStationError() {
		view.mProgressBar.setVisibility(View.GONE);
		Toast.makeText(view.mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
	}
}
