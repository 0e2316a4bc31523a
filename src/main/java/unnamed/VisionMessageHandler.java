/*
 * Dispatches messages for a vision's panorama view: what 1 reloads around the vision's current
 * coordinate, 2 and 4 load the station or panorama named by the String in obj, and 3 shows the
 * vision's map bitmap.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.TrueVision.TrueVision;

public class VisionMessageHandler extends Handler {
	final TrueVision vision;

	public VisionMessageHandler(TrueVision truevision) {
		this.vision = truevision;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// For what 2 and 4, obj must be a String or the cast throws.
		if (message.what == 1) { 
			double lat = TrueVision.getCoord(this.vision).getLat();
			double lon = TrueVision.getCoord(this.vision).getLon();
			TrueVision.getPanoramaView(this.vision).loadAsync(lon, lat, TrueVision.getZoomTolerance(), "V"); 
		} else if (message.what == 2) { 
			String text = (String) message.obj;
			TrueVision.getPanoramaView(this.vision).loadStationAsync(text); 
		} else if (message.what == 3) { 
			TrueVision.getPanoramaView(this.vision).onBitmapLoaded(TrueVision.getMapBitmap(this.vision));
		} else if (message.what == 4) { 
			String text = (String) message.obj;
			TrueVision.getPanoramaView(this.vision).loadPanoramaAsync(text); 
		}
		// Runs after every message, including unknown what values.
		TrueVision.refreshCoord(this.vision);
	}
}
