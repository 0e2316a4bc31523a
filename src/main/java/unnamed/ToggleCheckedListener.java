/*
 * Turns the StreetView's gyroscope control on or off each time the button's checked state changes.
 */
package unnamed;

import android.widget.CompoundButton;

import com.qualelin.truevision.StreetView;

/**
 * 开关按钮：打开或关闭陀螺仪转动全景
 */
public class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final StreetView view;

	public ToggleCheckedListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked) {
			view.openGyroscope();
		} else {
			view.closeGyroscope();
		}
	}
}
