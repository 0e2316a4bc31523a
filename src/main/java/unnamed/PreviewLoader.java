/*
 * When run, queues a PreviewSelectTask for the index on the view and requests a render, then
 * reports the path at that index to the path listener when the index is inside the path list.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class PreviewLoader implements Runnable
{

	final PLSurfaceView view;
	private final int index;

	public PreviewLoader(PLSurfaceView toUse, int num)
	{
		view = toUse;
		index = num;
	}

	public void run()
	{
		view.queueEvent(new PreviewSelectTask(this, index));
		view.requestRender();
		if(index < PLSurfaceView.getPathList(view).size())
		{
			String strFilePath = (String)PLSurfaceView.getPathList(view).get(index);
			if(PLSurfaceView.getPathListener(view) != null)
			{
				PLSurfaceView.getPathListener(view).onPathSelected(strFilePath);
			}
		}
	}
}
