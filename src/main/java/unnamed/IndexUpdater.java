package unnamed;

import com.qualelin.panorama.frame.PLSurfaceView;

public class IndexUpdater implements Runnable {

  final PLSurfaceView surfaceView;
  private final int index;

  public IndexUpdater(PLSurfaceView surfaceView, int index) {
    this.surfaceView = surfaceView;
    this.index = index;
  }

  @Override
  public void run() {
    /*only updates the data, does not request a render*/
    PLSurfaceView.getRenderer(surfaceView).setIndex(index);
  }

}
