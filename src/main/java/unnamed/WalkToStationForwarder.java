/*
 * Relays a request to walk to another station, given as longitude and latitude, to the view's
 * mWalkToAnotherStationListener. When no listener is set, the request is dropped.
 */
package unnamed;

import com.qualelin.truevision.StreetView;
import com.qualelin.truevision.WalkToAnotherStationListener;

/**
 * walk to another station listener.
 * 
 */
public class WalkToStationForwarder implements WalkToAnotherStationListener {
	final StreetView view;

	public WalkToStationForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void walkToAnotherStation(double longitude, double latitude) {
		if (view.mWalkToAnotherStationListener != null) {
			view.mWalkToAnotherStationListener.walkToAnotherStation(longitude, latitude);
		}
	}

}
