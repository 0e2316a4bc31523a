/*
 * Relays a street-view click to the view's mClickStreetViewListener. The field is read at each
 * click, so a listener set after construction still receives it.
 */
package unnamed;

import com.qualelin.truevision.ClickStreetViewListener;
import com.qualelin.truevision.StreetView;

/**
 * 点击监听
 * 
 * 
 */
public class ClickForwarder implements ClickStreetViewListener {
	final StreetView view;

	public ClickForwarder(StreetView view) {
		this.view = view;
	}

	public void onClickStreetView() {
		if (view.mClickStreetViewListener != null) {
			view.mClickStreetViewListener.onClickStreetView();
		}
	}

}
