/*
 * Orders markers by ascending getScale using Double.compare, so NaN sorts last and -0.0 sorts
 * before 0.0.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.Comparator;

/**
 * 标注按到站点的距离(scale)由近到远排序
 */
public class MarkerComparator implements Comparator {
	final PLSurfaceView view;

	public MarkerComparator(PLSurfaceView view) {
		this.view = view;
	}

	public int compare(Object a, Object b) {
		return Double.compare(((LocatedMarker) a).getScale(), ((LocatedMarker) b).getScale());
	}
}
