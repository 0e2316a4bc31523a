/*
 * Relays the list of joints to the view's mOnReturnJointListener, reading the field at each call.
 * The list is dropped when no listener is set.
 */
package unnamed;

import com.qualelin.truevision.OnReturnJointListener;
import com.qualelin.truevision.StreetView;

import java.util.List;

public class JointsForwarder implements OnReturnJointListener {
	final StreetView view;

	public JointsForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void getJoints(List joints) {
		if (view.mOnReturnJointListener != null) {
			view.mOnReturnJointListener.getJoints(joints);
		}
	}
}
