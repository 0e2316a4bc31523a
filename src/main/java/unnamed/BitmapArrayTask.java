/*
 * Runnable that, when run, passes a stored Bitmap array to the view's renderer through setBitmaps;
 * the array is kept by reference and is not copied.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.panorama.frame.PLSurfaceView;

public class BitmapArrayTask implements Runnable {
	final PLSurfaceView view;
	private final Bitmap bitmaps[];

	public BitmapArrayTask(PLSurfaceView view, Bitmap bmp[]) {
		this.view = view;
		bitmaps = bmp;
	}

	public void run() {
		PLSurfaceView.getRenderer(view).setBitmaps(bitmaps);
	}
}
