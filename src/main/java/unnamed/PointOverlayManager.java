/*
 * Manages PointMarkerView markers on a TrueVisionOffline map. Each marker's GeoPoint holds its
 * position as fractions of the overlay's main bitmap, x across and y down. findViewsIn turns those
 * fractions into bitmap pixels to test a position, and layoutViews turns them into view positions
 * for the current pan and scale. clearViews detaches every marker and empties the list, and
 * setViewsVisibility gives one visibility flag to all markers.
 */
package unnamed;

import com.qualelin.TV.TrueVision.TrueVisionOffline;

import java.util.ArrayList;

public class PointOverlayManager {
	private TrueVisionOffline map;

	private ArrayList views;

	public PointOverlayManager(TrueVisionOffline map) {
		this.map = map;
		views = new ArrayList();
	}

	public void clearViews() {
		// Each view is removed from the map before the list is replaced, so none stay attached.
		for (int i = 0; i < views.size(); ++i) {
			PointMarkerView view = (PointMarkerView) views.get(i);
			map.removeView(view);
		}
		views = new ArrayList();
	}

	/**
	 * A point matches when x and y fall strictly inside a square of plus or minus
	 * markerSelectTolerance around its bitmap position. For example, width 1000, getX 0.3 and
	 * tolerance 20 give 280 to 320, so x 300 matches and x 320 does not. The GeoPoints are
	 * returned, not the views.
	 */
	public ArrayList findViewsIn(double x, double y, double radius, OfflineOverlay overlay) {
		ArrayList result = new ArrayList();
		int length = views.size();
		for (int i = 0; i < length; i++) {
			PointMarkerView view = (PointMarkerView) views.get(i);
			GeoPoint pt = view.getPoint();
			double left, top, right, bottom;
			double lat = pt.getX();
			double lon = pt.getY();
			int w = overlay.getMainBitmap().getWidth();
			int h = overlay.getMainBitmap().getHeight();
			
			left = w * lat - MapConfig.markerSelectTolerance;
			top = h * lon - MapConfig.markerSelectTolerance;
			right = w * lat + MapConfig.markerSelectTolerance;
			bottom = h * lon + MapConfig.markerSelectTolerance;
			if (left < x && top < y && right > x && bottom > y) {
				result.add(pt);
			}
		}
		return result;
	}

	/**
	 * flag is a View visibility value, such as View.GONE, applied to every marker.
	 */
	public void setViewsVisibility(TrueVisionOffline v, int flag) {
		for (int i = 0; i < views.size(); ++i) {
			PointMarkerView view = (PointMarkerView) views.get(i);
			view.setVisibility(flag);
		}
	}

	public void layoutViews(double cx, double cy, double initScale, OfflineOverlay overlay, String source) {
		for (int i = 0; i < views.size(); ++i) {
			PointMarkerView view = (PointMarkerView) views.get(i);
			GeoPoint point = view.getPoint();
			double lat = point.getX();
			double lon = point.getY();
			int left = 0, top = 0;
			// When height-limited, horizontal centring uses the overlay scale and bitmap width,
			// and vertical centring uses the map height and initScale; the other branch swaps
			// them.
			if (MapSizeHelper.isHeightLimited(map, SourceType.OFFLINE, source)) {
				int scaleImageWidth = (int) (overlay.getScale() * overlay.getMainBitmap().getWidth() - map.getWidth());
				// Integer arithmetic: an overflow of 201 gives -100 before it is widened to
				// double.
				double centerOffsetX = scaleImageWidth * (-1) / 2;
				int scaleImageHeight = (int) (map.getHeight() * initScale - map.getHeight());
				double centerOffsetY = scaleImageHeight * (-1) / 2;
				int w = MapConfig.markerUISize;
				int h = MapConfig.markerUISize;
				// Subtracting the marker size and then laying out a box twice that size centres
				// the marker on its point, shifted by the pan cx and cy.
				left = (int) (centerOffsetX + lat * overlay.getScale() * overlay.getMainBitmap().getWidth() - w - cx);
				top = (int) (lon * initScale * map.getHeight() + centerOffsetY - h - cy);
			} else if (!MapSizeHelper.isHeightLimited(map, SourceType.OFFLINE, source)) {
				int scaleImageHeight = (int) (overlay.getScale() * overlay.getMainBitmap().getHeight() - map.getHeight());
				double centerOffsetY = scaleImageHeight * (-1) / 2;
				int scaleImageWidth = (int) (map.getWidth() * initScale - map.getWidth());
				double centerOffsetX = scaleImageWidth * (-1) / 2;
				int w = MapConfig.markerUISize;
				int h = MapConfig.markerUISize;
				top = (int) (centerOffsetY + lon * overlay.getScale() * overlay.getMainBitmap().getHeight() - h - cy);
				left = (int) (lat * initScale * map.getWidth() + centerOffsetX - w - cx);
			}
			view.layout(left, top, left + 2 * MapConfig.markerUISize, top + 2 * MapConfig.markerUISize);
			// Brought to the front so markers stay above the map's other children.
			view.bringToFront();
		}
	}

}
