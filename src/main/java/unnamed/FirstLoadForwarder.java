/*
 * Forwards the first-load event to the view's mStreetViewFirstLoadListener through its firstLoad
 * method, and does nothing when none is set.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * 首次图片加载完成转发
 * 
 * 
 */
public class FirstLoadForwarder implements FirstLoadListener {
	final StreetView view;

	public FirstLoadForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void onFirstLoad() {
		if (view.mStreetViewFirstLoadListener != null) {
			view.mStreetViewFirstLoadListener.firstLoad();
		}
	}
}
