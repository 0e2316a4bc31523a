/*
 * Main-thread end of the station queries. For what 1 or 5 it reads the Station and takes one of
 * four paths: preload, nothing nearby, same station or new station. Only the new-station path
 * updates mCurStationInfoEx and mLastStationInfoEx on the manager.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.truevision.FetchStationManager;

/**
 * 站点查询结果处理。what 1(按编号)、5(按坐标)带回查到的Station，查不到时为null或数据类型为0；
 * what 2、6为查询出错。查到的站点交给观察者显示，并通知首次加载、走到另一站点、同一站点等监听
 */
public class StationHandler extends Handler {
	final FetchStationManager manager;

	public StationHandler(FetchStationManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1 || msg.what == 5) {
			Station st = (Station) msg.obj;
			if (st == null) {
				// A null obj becomes an empty Station so the status and count checks below can
				// read it.
				st = new Station();
			}
			// Status 2 is the code a query thread was started with for preloading; this path never
			// touches the current or last station.
			if (st.getStatus() == 2) {
				// 预加载：每个点的站点都交给观察者下载图片
				if (manager.mPreloadDataListener != null) {
					manager.mPreloadDataListener.stationPreload(st.getCount() == 0 ? 0 : 1);
				}
				if (st.getCount() != 0) {
					manager.notifyObservers(st);
				}
				return;
			}
			if (st.getCount() == 0) {
				// 附近没有实景
				manager.notifyObservers(st);
				return;
			}
			Station last = manager.mLastStationInfoEx;
			// Same id as last time: the view stays as it is, the stored stations are not replaced,
			// and only the same-station listener runs.
			if (last != null && st.getStationId().equals(last.getStationId())) {
				if (manager.mOnGetAbnormalStationListener != null) {
					manager.mOnGetAbnormalStationListener.onSameStation();
				}
				return;
			}
			manager.mCurStationInfoEx = st;
			manager.mLastStationInfoEx = st;
			manager.notifyObservers(st);
			// A null last means no station had been shown before, so first-load fires; otherwise
			// this is a move to another station.
			if (last == null) {
				if (manager.mOnFirstLoadListener != null) {
					manager.mOnFirstLoadListener.onFirstLoad();
				}
			} else if (manager.mWalkToAnotherStationListener != null) {
				manager.mWalkToAnotherStationListener.walkToAnotherStation(st.getAccuracy(), st.getAltitude());
			}
		} else if (msg.what == 2 || msg.what == 6) {
			if (manager.mOnGetStationErrorListener != null) {
				manager.mOnGetStationErrorListener.onStationError();
			}
		}
	}
}
