/*
 * DMI zoom listener whose callback ignores the scale and its bounds. It only holds its StreetView.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * <p>DMI缩放监听：StreetView不对外报告DMI的缩放比例，这里不做处理</p>
 */
public class DmiStationScrollListener implements PositionListener {
	final StreetView view;

	public DmiStationScrollListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onPosition(float scale, float lowerBound, float upperBound) {
	}
}
