/*
 * Handler that keeps a reference to the activity. It overrides no handling, so messages sent to it
 * run only their own callbacks.
 */
package unnamed;

import android.os.Handler;

import com.qualelin.truevision.DMIActivity;

/**
 * DMIActivity的消息处理
 */
public class ImageHandler extends Handler {
	final DMIActivity activity;

	public ImageHandler(DMIActivity activity) {
		this.activity = activity;
	}
}
