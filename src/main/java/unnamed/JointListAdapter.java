/*
 * Adapts the dialog's joints list for its ListView. The list is read from the dialog on every
 * call, so a list given through setJoints is what the rows show. Each row shows an ArrowPoint's
 * name and an icon chosen from that point's direction string.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelin.R;

class JointListAdapter extends BaseAdapter {
	final JointListDialog dialog;

	public JointListAdapter(JointListDialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	private Context context;
	private LayoutInflater inflater;

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing until setJoints supplies
		// a list.
		return dialog.joints == null ? 0 : dialog.joints.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside 0..count-1, or a null or empty list, returns null instead of
		// throwing.
		if (position < getCount() && position >= 0 && dialog.joints != null && dialog.joints.size() >= 1) {
			return dialog.joints.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the positions themselves; JointItemClickListener looks up the joint by
		// position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the ListView offers one; a new row is inflated only when
		// convertView is null.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.qualelin_streetview_item_joints, null);
		}
		TextView roadName = (TextView) convertView.findViewById(R.id.item_road_name);
		ImageView iv_direction = (ImageView) convertView.findViewById(R.id.iv_direction);
		// Only the strings forward, back, left and right set an icon. Any other direction leaves
		// the ImageView's background as it already was.
		if (((ArrowPoint) dialog.joints.get(position)).getDirection().equals("forward")) {
			iv_direction.setBackgroundResource(R.drawable.qualelin_streetview_icon_list_forward);
		} else if (((ArrowPoint) dialog.joints.get(position)).getDirection().equals("back")) {
			iv_direction.setBackgroundResource(R.drawable.qualelin_streetview_icon_list_getoff);
		} else if (((ArrowPoint) dialog.joints.get(position)).getDirection().equals("left")) {
			iv_direction.setBackgroundResource(R.drawable.qualelin_streetview_icon_list_left);
		} else if (((ArrowPoint) dialog.joints.get(position)).getDirection().equals("right")) {
			iv_direction.setBackgroundResource(R.drawable.qualelin_streetview_icon_list_right);
		}
		roadName.setText(((ArrowPoint) dialog.joints.get(position)).getName());
		return convertView;
	}

}
