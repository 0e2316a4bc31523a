/*
 * Runnable that tells the renderer of the owning ThumbnailLoader's view to select the given index.
 */
package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

class ThumbnailSelectTask implements Runnable {
	final ThumbnailLoader outer;
	private final int index;

	ThumbnailSelectTask(ThumbnailLoader thumbnailloader, int num) {
		outer = thumbnailloader;
		index = num;
	}

	public void run() {
		PLSurfaceView.getRenderer(outer.view).selectIndex(index);
	}
}
