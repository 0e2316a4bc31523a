/*
 * Moves a single preload cursor held in the StreetView's fields (mPreloadPoints, mCurPreloadIndex,
 * mCurPreloadCityCode). Each accepted notice is forwarded to the user's listener and then advances
 * the cursor by one point through next.
 */
package unnamed;

import com.qualelin.entity.LDPoint;
import com.qualelin.truevision.PreloadDataListener;
import com.qualelin.truevision.StreetView;

/**
 * <p>预加载监听：status是图片下载完的预加载点的序号。转给使用者的预加载监听，并接着预加载下一个点(序号随请求带上)；点附近没有实景时也接着下一个点。
 * 全景和DMI收到同一个图片管理器的通知，同一个点也可能通知不止一次，只有当前点的第一次通知有效</p>
 */
public class PanoramaLoadForwarder implements PreloadDataListener {
	final StreetView view;

	public PanoramaLoadForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void stationPreload(int status) {
		if (view.mPreloadDataListener != null) {
			view.mPreloadDataListener.stationPreload(status);
		}
		// Status 0 comes from StationHandler when the station count is 0, so no image notice will
		// follow and the cursor moves on now; status 1 waits for imagePreload.
		if (status == 0 && view.mPreloadPoints != null) {
			next();
		}
	}

	@Override
	public void imagePreload(int status) {
		// The index sent with each request comes back as status, so a notice for an index the
		// cursor has already passed is dropped here.
		if (view.mPreloadPoints == null || status != view.mCurPreloadIndex) {
			return;
		}
		if (view.mPreloadDataListener != null) {
			view.mPreloadDataListener.imagePreload(status);
		}
		next();
	}

	/** 接着预加载下一个点，没有了就结束预加载 */
	private void next() {
		view.mCurPreloadIndex++;
		// For example, with three points and the cursor at 2, it becomes 3, fails the size check,
		// and preloading quits; a null mFetchStationManager also quits.
		if (view.mCurPreloadIndex < view.mPreloadPoints.size() && view.mFetchStationManager != null) {
			LDPoint point = (LDPoint) view.mPreloadPoints.get(view.mCurPreloadIndex);
			view.mFetchStationManager.preloadTrueVisionByCoord(point.getLongitude(), point.getLatitude(),
					view.mCurPreloadCityCode, view.mCurPreloadIndex);
		} else {
			view.quitPreload();
		}
	}
}
