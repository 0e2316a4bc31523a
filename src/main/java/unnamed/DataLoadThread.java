package unnamed;

import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

public class DataLoadThread extends Thread {
	final DMIOnline online;

	public DataLoadThread(DMIOnline online) {
		super();
		this.online = online;
	}

	@Override
	public void run() {
		try {
			GlobalCache.cameraNos = StationRepository.mergeRecords(StationRepository.listCachedStations(online.dataSource));
			Message msgX = new Message();
			msgX.what = 1;
			DMIOnline.getDataLoadHandler(online).sendMessage(msgX);
		} catch (TrueMapException e) {
			if (e.getSign() != TM_ErrorCode.IGNORED) {
				Message msg = new Message();
				msg.obj = e;
				msg.what = 2;
				DMIOnline.getDataLoadHandler(online).sendMessage(msg);
			}
		}
	}
}
