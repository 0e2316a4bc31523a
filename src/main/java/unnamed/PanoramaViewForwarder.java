/*
 * Lays out the StreetView's marker views over the panorama whenever RouteCallback reports new
 * screen points, pairing view i with point i for as many pairs as both lists hold.
 */
package unnamed;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.qualelin.truevision.StreetView;

import java.util.List;

/**
 * <p>全景视角改变时摆放标注视图：第i个视图的底边中点放在第i个标注的屏幕位置上，
 * 在相机后方或出了屏幕的标注隐藏</p>
 */
public class PanoramaViewForwarder implements RouteCallback {
	final StreetView view;

	public PanoramaViewForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void onPointsChanged(List points) {
		if (points == null) {
			return;
		}
		int width = view.mMarkerAbsoluteLayout.getWidth();
		int height = view.mMarkerAbsoluteLayout.getHeight();
		// Views beyond the number of points keep their previous position and visibility.
		for (int i = 0; i < points.size() && i < view.mMarkViewList.size(); i++) {
			Point3D point = (Point3D) points.get(i);
			View markerView = (View) view.mMarkViewList.get(i);
			// Depth below 1 means in front of the camera; x and y must also fall within the marker
			// layout's size.
			if (point.getPosZ() < 1 && point.getPosX() >= 0 && point.getPosX() <= width
					&& point.getPosY() >= 0 && point.getPosY() <= height) {
				// Left is x minus half the view's width and top is y minus its height; for example
				// a 40x20 view at (100, 200) goes to (80, 180). getWidth is 0 before the view's
				// first layout.
				markerView.setLayoutParams(new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						(int) point.getPosX() - markerView.getWidth() / 2,
						(int) point.getPosY() - markerView.getHeight()));
				markerView.setVisibility(View.VISIBLE);
			} else {
				markerView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
