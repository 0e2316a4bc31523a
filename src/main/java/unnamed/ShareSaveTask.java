/*
 * Runnable that requests a snapshot and writes the returned bitmap as a JPEG at quality 100 to a
 * file named share in the app's files directory, replacing any earlier file.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.qualelin.truevision.StreetView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存全景截图：在GL线程截屏，回到主线程后以JPEG存到files/share(与DMI的保存相同)
 */
public class ShareSaveTask implements Runnable {
	final StreetView view;

	public ShareSaveTask(StreetView view) {
		this.view = view;
	}

	public void run() {
		// new Handler() binds to the Looper of the thread running run, so run must be called on a
		// Looper thread, and save then runs on that thread.
		view.mPLSurfaceView.requestSnapshot(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				save((Bitmap) msg.obj);
			}
		});
	}

	private void save(Bitmap bitmap) {
		// A null snapshot writes nothing.
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(view.mContext.getFilesDir().toString()
					+ File.separator + "share");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
