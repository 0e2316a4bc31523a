/*
 * Background worker that, when fetch is set, loads the image for imageId from the source chosen by
 * online.mapMode and hands it to DMIOnline.applyBitmap. It then stores the current station's image
 * size in the MapConfig slot for the main or comparison map. Afterwards it posts what=1 to the
 * result handler, or what=2 with the TrueMapException unless the error carries
 * ErrorCodes.silentSign.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class BitmapLoadThread extends Thread {
	/** 预览图默认的数据来源(在线) */
	public static final int TYPE_PREVIEW = SourceType.ONLINE;

	final DMIOnline online;
	private final boolean fetch;
	private final String imageId;

	public BitmapLoadThread(DMIOnline online, boolean fetch, String imageId) {
		super();
		this.online = online;
		this.fetch = fetch;
		this.imageId = imageId;
	}

	@Override
	public void run() {
		try {
			if (fetch) {
				Bitmap bmp = StationRepository.loadBitmap(imageId, online.mapMode);
				DMIOnline.applyBitmap(online, bmp);

				ImageSize size = StationRepository.findSize(DMIOnline.getStationData(online).getStationId());
				if (DMIOnline.getMapType(online) == ImageKind.MAIN) {
					MapConfig.imagePixOri = size;
				} else if (DMIOnline.getMapType(online) == ImageKind.COMPARISON) {
					MapConfig.imageComparaPixOri = size;
				}
			}

			// Sent even when fetch is false, so the handler still runs with no new bitmap.
			Message msgX = new Message();
			msgX.what = 1;
			DMIOnline.getResultHandler(online).sendMessage(msgX);
		} catch (TrueMapException e) {
			if (e.getSign() != ErrorCodes.silentSign) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 2;
				DMIOnline.getResultHandler(online).sendMessage(msg);
			}
		}
	}
}
