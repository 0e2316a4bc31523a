/*
 * Runnable that asks the renderer of the owning PreviewLoader's view to select the given index.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

class PreviewSelectTask implements Runnable
{
    final PreviewLoader outer;
    private final int index;

    PreviewSelectTask(PreviewLoader previewLoader, int num)
    {
        outer = previewLoader;
        index = num;
    }

    public void run()
    {
        PLSurfaceView.getRenderer(outer.view).selectIndex(index);
    }
}
