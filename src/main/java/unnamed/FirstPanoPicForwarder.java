/*
 * On the first panorama picture, this calls the view's optional listener. It then always refreshes
 * the view's gallery, even when no listener is set.
 */
package unnamed;

import com.qualelin.truevision.StreetView;

/**
 * 首次全景图片加载完成转发
 * 
 * 
 */
public class FirstPanoPicForwarder implements FirstPanoPicListener {
	final StreetView view;

	public FirstPanoPicForwarder(StreetView view) {
		this.view = view;
	}

	@Override
	public void onFirstPanoPicLoaded() {
		if (view.mOnFirstPanoPicLoadListener != null) {
			view.mOnFirstPanoPicLoadListener.onFirstPanoPicLoad();
		}
		view.gallery.refresh();
	}
}
