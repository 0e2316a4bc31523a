/*
 * When no joint is found, shows a short toast; otherwise it points the view's arrows along the
 * routes and opens a dialog that lists them, with this object as the selection listener. A
 * selected joint is fetched through the view's station manager.
 */
package unnamed;

import android.os.Handler;
import android.widget.Toast;

import com.qualelin.R;
import com.qualelin.truevision.StreetView;

import java.util.List;

/**
 * 前后没有相邻站点时，列出路口供选择，选中后加载该路口的站点
 */
public class GetJointListener implements JointListener, JointSelectListener {
	final StreetView view;

	public GetJointListener(StreetView view) {
		this.view = view;
	}

	@Override
	public void onGetJoint(List routes, Handler handler) {
		if (routes == null || routes.size() == 0) {
			Toast.makeText(view.mContext, R.string.no_streetview_in_this_direction, Toast.LENGTH_SHORT).show();
			return;
		}
		view.getArrowsDirection(routes);
		JointListDialog dialog = new JointListDialog(view.mContext);
		dialog.setJoints(routes);
		dialog.setHandler(handler);
		dialog.setListener(this);
		// Keeps the dialog on the view so the view can reach it after this method returns.
		view.mJonintsResultDialog = dialog;
		dialog.show();
	}

	@Override
	public void onJointSelected(String jointID) {
		if (view.mFetchStationManager == null) {
			return;
		}
		// Category stays 0 when there is no current station or its status is not positive, so the
		// one-argument fetch is used.
		int category = 0;
		if (view.mCurStationInfoEx != null) {
			category = view.mCurStationInfoEx.getStatus();
		}
		if (category > 0) {
			view.mFetchStationManager.fetchStation(jointID, category);
		} else {
			view.mFetchStationManager.fetchStation(jointID);
		}
	}
}
