/*
 * Callback that receives the distance-sorted marker list.
 */
package unnamed;

import java.util.List;

/**
 * 返回按距离排序后的marker列表
 */
public interface SpotListener {
	public void onMarkersSorted(List markers);
}
