/*
 * When the first DMI picture has loaded, this calls the view's optional
 * mOnFirstDMIPictureLoadListener. It then always resets mPLSurfaceView and hides it with GONE.
 */
package unnamed;

import android.view.View;

import com.qualelin.truevision.StreetView;

/**
 * <p>加载监听</p>
 *
 */
public class FirstDmiPicForwarder implements DmiLoadListener {
	final StreetView view;
	
	public FirstDmiPicForwarder(StreetView view) {
		this.view = view;
	}
	
	@Override
	public void onFirstPictureLoaded() {
		if (view.mOnFirstDMIPictureLoadListener != null) {
			view.mOnFirstDMIPictureLoadListener.onFirstDMIPictureLoad();
		}
		view.mPLSurfaceView.resetView();
		view.mPLSurfaceView.setVisibility(View.GONE);
		
	}
}
