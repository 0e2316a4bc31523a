/*
 * Handles a tap in the joint list. It dismisses the dialog, takes the tapped ArrowPoint by its
 * position, and passes that point's address to the dialog's listener if one is set.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class JointItemClickListener implements AdapterView.OnItemClickListener {
	final JointListDialog dialog;

	JointItemClickListener(JointListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		dialog.dismiss();
		// The position indexes the dialog's joints list directly, which matches the adapter's rows
		// one to one.
		ArrowPoint joint = (ArrowPoint) dialog.joints.get(arg2);
		if (dialog.listener != null) {
			dialog.listener.onJointSelected(joint.getAddress());
		}

	}
}
