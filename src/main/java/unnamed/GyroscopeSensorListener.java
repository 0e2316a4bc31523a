/*
 * Turns the panorama with the gyroscope. Each event's angular rates are multiplied by the time
 * since the previous event, summed into view.angle, and applied as a pan in degrees.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.qualelin.truevision.StreetView;

/**
 * 陀螺仪转动全景：把两次事件之间的角速度积分成转角，累计到view.angle，并按转角移动全景相机。
 * 绕设备x轴(上下翻)改变俯仰，绕y轴(左右转)改变朝向
 */
public class GyroscopeSensorListener implements SensorEventListener {
	private static final float NS2S = 1.0f / 1000000000.0f;
	final StreetView view;

	public GyroscopeSensorListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first event only records its timestamp, because there is no earlier event to measure
		// an interval from.
		if (view.timestamp != 0) {
			// Converts nanoseconds to seconds. Events 20,000,000 ns apart give dT = 0.02 s; at 1.5
			// rad/s about x, tilt = 0.03 rad, or about 1.72 degrees of pan.
			float dT = (event.timestamp - view.timestamp) * NS2S;
			float tilt = event.values[0] * dT;
			float turn = event.values[1] * dT;
			view.angle[0] += tilt;
			view.angle[1] += turn;
			view.angle[2] += event.values[2] * dT;
			// Panning needs a current station whose count is above 2; the turn is negated before
			// panning.
			if (view.mCurStationInfoEx != null && view.mCurStationInfoEx.getCount() > 2) {
				view.mPLSurfaceView.panBy((float) Math.toDegrees(tilt), (float) -Math.toDegrees(turn));
			}
		}
		view.timestamp = event.timestamp;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
