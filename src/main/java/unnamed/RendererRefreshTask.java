/*
 * Runnable that calls refresh() on the view's renderer when run.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class RendererRefreshTask implements Runnable
{

	final PLSurfaceView view;

	public RendererRefreshTask(PLSurfaceView toUse)
	{
		view = toUse;
	}

	public void run()
	{
		PLSurfaceView.getRenderer(view).refresh();
	}
}
