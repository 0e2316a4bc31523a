/*
 * Sorts arrows in ascending order of their relative angle using Double.compare.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.Comparator;

/**
 * 箭头按相对站点朝向的角度(relativeAngle)从小到大排序
 */
public class ArrowComparator implements Comparator {
	final PLSurfaceView view;

	public ArrowComparator(PLSurfaceView view) {
		this.view = view;
	}

	/**
	 * Raw Comparator, so both arguments must be Marker2 instances or the cast throws
	 * ClassCastException.
	 */
	public int compare(Object a, Object b) {
		return Double.compare(((Marker2) a).getRelativeAngle(), ((Marker2) b).getRelativeAngle());
	}
}
