/*
 * Runs loadPanorama off the UI thread for one sample id, chosen by the activity's current mode.
 */
package unnamed;

import com.qualelin.ImageShowActivityTest;

import java.util.ArrayList;

/**
 * 加载测试：按当前序号(mode)加载一个样例站点的缩略图和切片。
 * 新版本方式(MapConfig.modeTwo为2)用全景样例，老版本方式用相机样例
 */
public class LoadTestThread extends Thread {
	final ImageShowActivityTest activity;

	public LoadTestThread(ImageShowActivityTest activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// modeTwo 2 picks the first list, any other value the second. The modulo wraps the index:
		// mode 5 with 3 ids loads index 2. An empty list throws ArithmeticException.
		ArrayList ids = MapConfig.modeTwo == 2 ? activity.sampleIds : activity.altSampleIds;
		activity.loadPanorama((String) ids.get(activity.mode % ids.size()));
	}
}
