/*
 * One frame of a linear zoom: each run zooms the view about a fixed focus point to startScale plus
 * deltaScale per elapsed millisecond and reposts itself on the view's handler until the duration
 * is reached.
 */
package unnamed;

class ZoomAnimation implements Runnable {

	final ZoomImageView outer;
	private final float duration;
	private final long startTime;
	private final float startScale;
	/**
	 * Scale change per millisecond, computed by animateZoom; e.g. 1.0 to 2.0 over 200 ms gives
	 * 0.005, so at 100 ms the scale is 1.5.
	 */
	private final float deltaScale;
	private final float focusX;
	private final float focusY;

	ZoomAnimation(ZoomImageView zoomImageView, float dur,
			long startTimes, float startScales, float imageScale, float centerX, float centerY) {
		outer = zoomImageView;
		duration = dur;
		startTime = startTimes;
		startScale = startScales;
		deltaScale = imageScale;
		focusX = centerX;
		focusY = centerY;
	}

	public void run() {
		long currentTime = System.currentTimeMillis();
		// Capping at duration makes the last frame hit the target scale exactly.
		float elapsedTime = Math.min(duration, currentTime - startTime);
		float currentScale = startScale + deltaScale * elapsedTime;
		outer.zoomTo(currentScale, this.focusX, this.focusY);
		if (elapsedTime < duration) {
			outer.handler.post(this);
		}
	}

}
