package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.TrueVision;

public class VisionMessageHandler extends Handler {
	final TrueVision vision;

	public VisionMessageHandler(TrueVision truevision) {
		this.vision = truevision;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		try {
			if (message.what == 1) { 
				double lat = TrueVision.getCoord2(this.vision).getLat();
				double lon = TrueVision.getCoord2(this.vision).getLon();
				TrueVision.getPanoramaView(this.vision).locate(lon, lat, TrueVision.getZoomTolerance(), "V"); 
			} else if (message.what == 2) { 
				String text = (String) message.obj;
				TrueVision.getPanoramaView(this.vision).updateFromMessage(text); 
			} else if (message.what == 3) { 
				TrueVision.getPanoramaView(this.vision).showMapImage(TrueVision.getMapBitmap(this.vision));
			} else if (message.what == 4) { 
				String text = (String) message.obj;
				TrueVision.getPanoramaView(this.vision).applyMessage(text); 
			}
			TrueVision.refreshCoord(this.vision);
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
	}
}
