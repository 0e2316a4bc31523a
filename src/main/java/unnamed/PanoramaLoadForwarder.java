package unnamed;

import com.qualelin.entity.LDPoint;
import com.qualelin.truevision.PreloadDataListener;
import com.qualelin.truevision.StreetView;

/**
 * <p>预加载监听：转给使用者的预加载监听，一个点的全景图片下载完后接着预加载下一个点</p>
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
	}

	@Override
	public void imagePreload(int status) {
		if (view.mPreloadDataListener != null) {
			view.mPreloadDataListener.imagePreload(status);
		}
		if (view.mPreloadPoints == null || view.mFetchStationManager == null) {
			return;
		}
		view.mCurPreloadIndex++;
		if (view.mCurPreloadIndex < view.mPreloadPoints.size()) {
			LDPoint point = (LDPoint) view.mPreloadPoints.get(view.mCurPreloadIndex);
			view.mFetchStationManager.preloadTrueVisionByCoord(point.getLongitude(), point.getLatitude(),
					view.mCurPreloadCityCode, 0);
		} else {
			view.quitPreload();
		}
	}
}
