/*
 * Runnable that, when run, hands one Bitmap and its x and y position to the view's renderer
 * through setBitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.panorama.frame.PLSurfaceView;

public class BitmapTask implements Runnable
{
	final PLSurfaceView view;
	private final Bitmap bitmap;
	private final int x;
	private final int y;

	public BitmapTask(PLSurfaceView view, Bitmap bmp, int u, int v)
	{
		this.view = view;
		bitmap = bmp;
		x = u;
		y = v;
	}

	public void run()
	{
		PLSurfaceView.getRenderer(view).setBitmap(bitmap, x, y);
	}
}
