/*
 * Reacts to station lookup results for a vision by choosing original-image mode or panorama mode
 * from the helper's count and starting the matching view. what 1 starts a load, what 2 puts the
 * chosen view into its failure state, and what 3 starts a load from the first StationInfo in a
 * list carried in obj. A TrueMapException from any branch is only printed.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.Station.StationInfo;
import com.qualelin.TV.TrueVision.TrueVision;

import java.util.ArrayList;

public class VisionStateHandler extends Handler {
	final TrueVision vision;

	public VisionStateHandler(TrueVision truevision) {
		this.vision = truevision;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		try {
			if (message.what == 1) { 
				// A count of 2 selects the original image view, loaded by station id; any other
				// count uses panorama mode. This branch requires the helper to be set.
				if (TrueVision.getHelper(this.vision).getCount() == 2) { 
					TrueVision.switchModeFor(this.vision, ImageKind.original, false);
					TrueVision.getOnlineView(this.vision).loadImage(TrueVision.getHelper(this.vision).getStationId());
				} else { 
					// The shared tile source is set to the sequential panorama config before the
					// mode switch and load, so it is already in place when they run.
					MapDataService.service = MapConfig.seqPanoTileConfig;
					TrueVision.switchModeFor(this.vision, ImageKind.panorama, false);
					TrueVision.getPanoramaView(this.vision).setStationData(TrueVision.getHelper(this.vision)); 
					TrueVision.getPanoramaView(this.vision).loadAsync(TrueVision.getHelper(this.vision).getLongitude(), TrueVision.getHelper(this.vision).getLatitude(), 1.0D, "V"); 
				}
			} else if (message.what == 2) { 
				// With no helper, nothing is shown.
				if (TrueVision.getHelper(this.vision) != null) {
					if (TrueVision.getHelper(this.vision).getCount() == 2) { 
						TrueVision.switchModeFor(this.vision, ImageKind.original, false);
						TrueVision.getOnlineView(this.vision).setStationData(TrueVision.getHelper(this.vision));
						TrueVision.getOnlineView(this.vision).onError(false, null, null);
					} else { 
						TrueVision.switchModeFor(this.vision, ImageKind.panorama, false);
						TrueVision.getPanoramaView(this.vision).onResult(false, null, null);
					}
				}
			} else if (message.what == 3) { 
				ArrayList<?> stations = (ArrayList<?>) message.obj;
				// A null or empty list, or a null first entry, is ignored; only the first station
				// is used.
				if (stations != null && !stations.isEmpty() && stations.get(0) != null) { 
					TrueVision.startLoad(this.vision, ((StationInfo)stations.get(0)).getStationId());
				}
			}
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
	}
}
