/*
 * Refreshes the counter with the current bitmap count on every message. A message whose what is 1
 * also shows all bitmaps and re-enables the back and forward buttons.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qualelin.ImageShowActivityTest;

/**
 * 图片加载进度：每加载一张切片更新计数，最后一张(what为1)加载后显示全部图片并恢复按钮
 */
public class LoadHandler extends Handler {
	final ImageShowActivityTest activity;

	public LoadHandler(ImageShowActivityTest activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The count is read when the message is handled, not when it was sent.
		activity.counterView.setText(String.valueOf(activity.bitmaps.size()));
		if (msg.what == 1) {
			activity.pictureShow.showImages(activity.bitmaps);
			activity.backButton.setEnabled(true);
			activity.forwardButton.setEnabled(true);
		}
	}
}
