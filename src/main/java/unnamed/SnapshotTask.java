/*
 * Captures the full view area through the renderer, stores the result on the view as its snapshot,
 * then sends it to the given Handler in a Message's obj field.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.panorama.frame.PLSurfaceView;

public class SnapshotTask implements Runnable {

	final PLSurfaceView view;
	private final Handler mHandler;

	public SnapshotTask(PLSurfaceView toUse, Handler handler) {
		view = toUse;
		mHandler = handler;
	}

	public void run() {
		PLSurfaceView.setSnapshot(view, PLSurfaceView.getRenderer(view).captureScreen(0, 0,
				view.getWidth(), view.getHeight(), "11.png"));
		// Message.obtain reuses a pooled message; the receiver reads the snapshot from obj, and
		// what and the arg fields stay at their defaults.
		Message msg = Message.obtain();
		msg.obj = PLSurfaceView.getSnapshot(view);
		mHandler.sendMessage(msg);
	}
}
