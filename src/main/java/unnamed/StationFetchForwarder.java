/*
 * When a path is selected, this marks the surface as switching stations and fetches the station
 * with the given id. The current station's status is passed as a category only when it is
 * positive; taps are ignored.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * <p>
 * station fetch listener.
 * </p>
 * 
 */
public class StationFetchForwarder implements PanoramaEventListener {
	final StreetView view;

	public StationFetchForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void onPathSelected(String id) {

		view.mPLSurfaceView.isSwitchingStation = true;
		int category = 0;
		if (view.mCurStationInfoEx != null) {
			category = view.mCurStationInfoEx.getStatus();
		}

		if (category > 0) {
			view.mFetchStationManager.fetchStation(id, category);
		} else {
			view.mFetchStationManager.fetchStation(id);
		}

	}

	@Override
	public void onTap() {
	}
}
