/*
 * Drives the panorama views through a load. The progress bar shows when loading starts. When the
 * image is ready, the panorama is made visible and its surface is resumed, reset, refreshed and
 * rendered before the bar hides. When loading finishes, the surface is reset and hidden.
 */
package unnamed;

import android.view.View;

import com.qualelin.truevision.StreetView;

/**
 * <p>全景可见性事件监听器 </p>
 *
 */
public class PanoramaVisibilityListener implements ViewController {
	final StreetView view;
	
	public PanoramaVisibilityListener(StreetView view) {
		this.view = view;
	}
	
	@Override
	public void onLoadStarted() {
		view.mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onImageReady() {
		view.setPanoramaVisible();
		view.mPLSurfaceView.onResume();
		view.mPLSurfaceView.resetView();
		view.mPLSurfaceView.refreshView();
		view.mPLSurfaceView.requestRender();
		view.mProgressBar.setVisibility(View.GONE);

	}

	@Override
	public void onLoadFinished() {
		view.mPLSurfaceView.resetView();
		view.mPLSurfaceView.setVisibility(View.GONE);
	}
}
