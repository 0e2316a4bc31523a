/*
 * Bridges panorama events to the view. Tile requests go to mRemoteResourceManager for the current
 * station. Heading and angle changes go to the view's optional yaw and angle listeners.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

import java.util.List;

/**
 * <p>全景事件监听，由全景发起</p>
 *
 */
public class PanoramaEventForwarder implements DataListener {
	final StreetView view;
	
	public PanoramaEventForwarder(StreetView view){
		this.view = view;
	}
	
	@Override
	public void onTilesRequested(List needTransit) {
		for (int i = 0; i < needTransit.size(); i++) {
			TileIndex needIndex = (TileIndex) needTransit.get(i);
			int tileIndex = needIndex.tileX;
			int intTmpIndex = needIndex.tileY;
			// Each tile is requested with tileX+1 before tileX and tileY; for example, tile (3,1)
			// is sent as 4, 3, 1. Nothing is requested unless a current station exists and its
			// count exceeds 2. That station's status is sent as the category.
			int nx = tileIndex + 1;
			if (view.mCurStationInfoEx != null && view.mCurStationInfoEx.getCount() > 2) {
				int category = 0;
				if (view.mCurStationInfoEx != null) {
					category = view.mCurStationInfoEx.getStatus();
				}

				view.mRemoteResourceManager.requestTile(view.mCurStationInfoEx.getStationId(), nx,
						tileIndex, intTmpIndex, view.mCurStationInfoEx.getRegionCode(), view.mCurStationInfoEx.getCount(),
						category);
			}
		}
	}

	@Override
	public void onHeadingChanged(float alpha) {
		if (view.mYawChangeListener != null) {
			view.mYawChangeListener.yawChange(alpha);
		}
	}

	@Override
	public void onAnglesChanged(double[] angles) {
		if (view.mAngleChangeListener != null) {
			view.mAngleChangeListener.angleChange(angles);
		}
	}

}
