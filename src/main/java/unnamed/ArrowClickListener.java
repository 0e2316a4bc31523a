/*
 * Click handler bound to one arrow's sample id. On click it asks the host activity to load that
 * station's panorama.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qualelin.ImageShowActivity;

/**
 * 箭头按钮：点击后加载箭头所指的站点
 */
public class ArrowClickListener implements View.OnClickListener {
	private final Activity activity;
	private final String sampleId;

	public ArrowClickListener(Activity activity, String sampleId) {
		this.activity = activity;
		this.sampleId = sampleId;
	}

	/**
	 * The activity must be an ImageShowActivity, or the cast throws ClassCastException on click.
	 */
	@Override
	public void onClick(View v) {
		((ImageShowActivity) activity).loadPanorama(sampleId);
	}
}
