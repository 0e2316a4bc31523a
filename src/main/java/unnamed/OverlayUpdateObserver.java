/*
 * Receives Observable notifications and reposts them as tasks to the owner's handler. ImageInfo
 * payloads become TileDecodeTask runs, LoadState payloads become PreloadTask runs, and any other
 * payload is dropped.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
* 图片更新通知类，当收到通知后，使用handler发送相应的更新消息
*/
class OverlayUpdateObserver implements Observer {

	OverlayUpdateObserver(ImageAdapter2 owner) {
		this.owner = owner;
	}

	/** 外部类的实例 */
	final ImageAdapter2 owner;

	public void update(Observable arg0, Object arg1) {
		if (arg1 instanceof ImageInfo) {
			owner.handler.post(new TileDecodeTask(this, arg1));
		} else if (arg1 instanceof LoadState) {
			owner.handler.post(new PreloadTask(this, arg1));
		}
	}

}
