package unnamed;

import android.graphics.Bitmap;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class BitmapLoadThread extends Thread {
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
				Bitmap bmp = StationRepository.loadBitmap(imageId, online.dataSource);
				DMIOnline.setBitmap(online, bmp);

				Size size = StationRepository.findSize(DMIOnline.getStation(online).getStationId());
				if (DMIOnline.getImageKind(online) == ImageKind.MAIN) {
					GlobalCache.imagePixOri = size;
				} else if (DMIOnline.getImageKind(online) == ImageKind.COMPARISON) {
					GlobalCache.imageComparaPixOri = size;
				}
			}

			Message msgX = new Message();
			msgX.what = 1;
			DMIOnline.getBitmapHandler(online).sendMessage(msgX);
		} catch (TrueMapException e) {
			if (e.getSign() != TM_ErrorCode.IGNORED) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 2;
				DMIOnline.getBitmapHandler(online).sendMessage(msg);
			}
		}
	}
}
