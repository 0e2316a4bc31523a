/*
 * Callback that receives the candidate routes and a Handler to pass on to follow-up work.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

/**
 * 当前站点前后没有相邻站点时，交出路口列表供选择
 */
public interface JointListener {
	public void onGetJoint(List routes, Handler handler);
}
