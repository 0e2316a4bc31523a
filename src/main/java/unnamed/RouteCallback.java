/*
 * Callback that receives the markers' screen points.
 */
package unnamed;

import java.util.List;

/**
 * 全景中标注在屏幕上的位置(Point3D列表，与标注排序一致)改变
 */
public interface RouteCallback {
	public void onPointsChanged(List points);
}
