package unnamed;

import com.qualelin.truevision.StreetView;

import java.util.List;

/**
 * <p>全景事件监听，由全景发起</p>
 *
 */
public class PanoramaEventForwarder implements PanoramaViewListener {
	final StreetView view;
	
	public PanoramaEventForwarder(StreetView view){
		this.view = view;
	}
	
	@Override
	public void onTilesRequired(List needTransit) {
		for (int i = 0; i < needTransit.size(); i++) {
			TileIndex needIndex = (TileIndex) needTransit.get(i);
			int tileIndex = needIndex.tileX;
			int intTmpIndex = needIndex.tileY;
			int nx = tileIndex + 1;
			if (view.mCurStationInfoEx != null && view.mCurStationInfoEx.getLevelCount() > 2) {
				int category = 0;
				if (view.mCurStationInfoEx != null) {
					category = view.mCurStationInfoEx.getCategory();
				}

				view.mRemoteResourceManager.requestTile(view.mCurStationInfoEx.getStationId(), nx,
						tileIndex, intTmpIndex, view.mCurStationInfoEx.getImageType(), view.mCurStationInfoEx.getLevelCount(),
						category);
			}
		}
	}

	@Override
	public void onYawChange(float alpha) {
		if (view.mYawChangeListener != null) {
			view.mYawChangeListener.yawChange(alpha);
		}
	}

	@Override
	public void onAngleChange(double[] angles) {
		if (view.mAngleChangeListener != null) {
			view.mAngleChangeListener.angleChange(angles);
		}
	}

}
