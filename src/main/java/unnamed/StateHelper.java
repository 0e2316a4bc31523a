/*
 * Places marker views on the map from their relative anchors and pixel offsets, attaching any
 * marker that is not yet a child of the map.
 */
package unnamed;

import android.view.View;

import com.qualelin.TV.TrueVision.TrueVision;

import java.util.ArrayList;

/**
 * 图层组件的对象
 */
public class StateHelper {

	private TrueVision map;
	// 图层组件列表
	private ArrayList markers;

	/**
	 * 图层组件的对象构造方法
	 */
	public StateHelper(TrueVision map) {
		this.map = map;
		markers = new ArrayList();
	}

	public void layoutMarkers() {
		ArrayList bubbleGroup = new ArrayList();
		int len = markers.size();
		for (int i = 0; i < len; i++) {
			MarkerView markerView = (MarkerView) markers.get(i);
			double anchorX = markerView.getAnchorX();
			double anchorY = markerView.getAnchorY();
			double widthPx = markerView.getWidthPx();
			double heightPx = markerView.getHeightPx();
			double offerX = markerView.getPixelOffsetX();
			double offerY = markerView.getPixelOffsetY();
			// 地面图层组件添加至地图图层
			if (markerView.getParent() != map) {
				map.addView(markerView);
			}
			// The anchor is a fraction of the map size plus a pixel offset: anchorX 0.5 on a
			// 1080-wide map with offset -20 gives left 520.
			double left = anchorX * map.getWidth() + offerX;
			double top = anchorY * map.getHeight() + offerY;
			bubbleGroup.add(markerView);
			markerView.layout((int) left, (int) top,
					(int) (left + widthPx), (int) (top + heightPx));
		}

		// 将图层组件移动至前端
		int count = bubbleGroup.size();
		// Raising happens only after every marker is laid out, in list order, so later markers end
		// up drawn above earlier ones.
		for (int i = 0; i < count; i++) {
			View bubble = (View) bubbleGroup.get(i);
			bubble.bringToFront();
		}
	}
}
