/*
 * Observable model for the gallery: setStationId broadcasts the new id, while clear and reset drop
 * the id and free the bitmaps of each holder in items without notifying anyone.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 路网影像画廊的数据: 当前站点、选中的相机和三个相机的图片(TileBitmapHolder)。
 * 站点改变时通知观察者(ImageAdapter2)。
 */
public class StationDataSet extends Observable {
	private String stationId;
	private int cameraIndex;
	/**
	 * getItems returns this list itself, so callers fill it, and every element must be a
	 * TileBitmapHolder for clear and reset to work.
	 */
	private List items = new ArrayList();

	public List getItems() {
		return items;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
		// Without setChanged, notifyObservers sends nothing; observers receive the id, which may
		// be null.
		setChanged();
		notifyObservers(stationId);
	}

	/** 选中的相机 */
	public int getCameraIndex() {
		return cameraIndex;
	}

	public void setScale(int cameraIndex) {
		this.cameraIndex = cameraIndex;
	}

	/** 站点请求失败或释放时: 回收三张图片 */
	public void clear() {
		stationId = null;
		for (int i = 0; i < items.size(); i++) {
			((TileBitmapHolder) items.get(i)).recycleBitmaps();
		}
	}

	/** 清空时: 放开三张图片 */
	public void reset() {
		stationId = null;
		for (int i = 0; i < items.size(); i++) {
			((TileBitmapHolder) items.get(i)).releaseBitmaps();
		}
	}
}
