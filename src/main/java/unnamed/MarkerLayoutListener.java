/*
 * Rebuilds the view's marker overlay each time a sorted marker list arrives. It clears
 * mMarkViewList and the absolute layout, creates a view for each marker by its type, and adds each
 * view at 0,0, invisible. Type 0 markers come from the view's mMarkerAdapter when one is set,
 * otherwise from a built-in layout with a clickable name. Type 1 markers use an attribute layout,
 * while type 2 and any other type get no view. So mMarkViewList keeps list order but can be
 * shorter than markerList.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelin.R;
import com.qualelin.truevision.StreetView;

import java.util.List;

/***
 * 返回marker列表监听器
 * 
 * 
 */
public class MarkerLayoutListener implements SpotListener {
	final StreetView view;
	public MarkerLayoutListener(StreetView view){
		this.view = view;
	}
	
	@Override
	public void onMarkersSorted(List markerList) {
		// A null list leaves the existing marker views in place, while an empty list clears them
		// all.
		if (markerList == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(view.mContext);
		view.mMarkViewList.clear();
		int markSize = markerList.size();
		view.mMarkerAbsoluteLayout.removeAllViews();
		if (view.mMarkerAdapter != null) {
			for (int i = 0; i < markSize; i++) {
				LocatedMarker marker = (LocatedMarker) markerList.get(i);
				View markerView = null;
				if (marker.getType() == 0) {
					// The marker's level is passed as the adapter position with no convertView or
					// parent. The adapter therefore builds a fresh view for each marker.
					markerView = view.mMarkerAdapter.getView(marker.getLevel(), null, null);
				} else if (marker.getType() == 1) {
					markerView = inflater.inflate(R.layout.qualelin_streetview_attribute_marker, null);
					TextView name = (TextView) markerView.findViewById(R.id.bn_name);
					ImageView pin = (ImageView) markerView.findViewById(R.id.bn_pin);
					// Without a name, the label and pin are hidden, and the view is still added as
					// an empty placeholder.
					if (marker.getName() == null) {
						name.setVisibility(View.GONE);
						pin.setVisibility(View.GONE);
					} else {
						// The label shows the name, two spaces, and the view's getRadius result
						// for this marker's scale.
						name.setText(marker.getName() + "  " + view.getRadius(marker.getScale()));
						name.setVisibility(View.VISIBLE);
						pin.setVisibility(View.VISIBLE);
					}
				} else if (marker.getType() == 2) {

				}
				if (markerView != null) {
					AbsoluteLayout.LayoutParams lpbn = new AbsoluteLayout.LayoutParams(
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, //
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, //
							0, 0);
					view.mMarkerAbsoluteLayout.addView(markerView, lpbn);
					// Each view is added invisible at the layout origin, so it stays unseen until
					// its position and visibility are changed elsewhere.
					markerView.setVisibility(View.INVISIBLE);
					view.mMarkViewList.add(markerView);
				}
			}
		} else {
			for (int i = 0; i < markSize; i++) {
				LocatedMarker marker = (LocatedMarker) markerList.get(i);
				View markerView = null;
				if (marker.getType() == 0) {
					markerView = inflater.inflate(R.layout.qualelin_streetview_ld_marker, null);
					TextView name = (TextView) markerView.findViewById(R.id.bn_name);
					name.setText(marker.getName() + "  " + view.getRadius(marker.getScale()));
					// Only the built-in type 0 label gets a click listener here; views from
					// mMarkerAdapter get none from this class.
					name.setOnClickListener(new MarkerClickListener(this,marker));
				} else if (marker.getType() == 1) {
					markerView = inflater.inflate(R.layout.qualelin_streetview_attribute_marker, null);
					TextView name = (TextView) markerView.findViewById(R.id.bn_name);
					ImageView pin = (ImageView) markerView.findViewById(R.id.bn_pin);
					if (marker.getName() == null) {
						name.setVisibility(View.GONE);
						pin.setVisibility(View.GONE);
					} else {
						name.setText(marker.getName() + "  " + view.getRadius(marker.getScale()));
						name.setVisibility(View.VISIBLE);
						pin.setVisibility(View.VISIBLE);
					}
				} else if (marker.getType() == 2) {

				}
				if (markerView != null) {
					AbsoluteLayout.LayoutParams lpbn = new AbsoluteLayout.LayoutParams(
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, //
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, //
							0, 0);
					view.mMarkerAbsoluteLayout.addView(markerView, lpbn);
					markerView.setVisibility(View.INVISIBLE);
					view.mMarkViewList.add(markerView);
				}
			}
		}
	}
}
