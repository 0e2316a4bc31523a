/*
 * An ImageView marker that carries the GeoPoint it stands for; PointOverlayManager reads that
 * point for hit testing and layout.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

public class PointMarkerView extends ImageView {
	private GeoPoint point;

	public PointMarkerView(Context context) {
		super(context);
	}

	public GeoPoint getPoint() {
		return point;
	}
}
