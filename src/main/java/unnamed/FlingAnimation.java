/*
 * One frame of a fling: each run moves the ZoomImageView vertically by the distance covered since
 * the previous frame and reposts itself on the view's handler until the duration has elapsed.
 */
package unnamed;

class FlingAnimation implements Runnable {

	final ZoomImageView outer;
	private final float duration;
	private final long startTime;
	private final float velocity;

	FlingAnimation(ZoomImageView zoomImageView, float durationTime,
			long startTimes, float velocities) {
		outer = zoomImageView;
		duration = durationTime;
		startTime = startTimes;
		velocity = velocities;
	}

	public void run() {
		long currentTime = System.currentTimeMillis();
		// Capping at duration makes the last frame land exactly on velocity times duration.
		float elapsedTime = Math.min(duration, currentTime - startTime);
		// Moves only by the difference from the stored cumulative offset; e.g. velocity 2 px/ms,
		// offset 100 at 50 ms, now at 80 ms gives a 60 px step.
		outer.translate(0, velocity * elapsedTime- outer.flingOffset);
		outer.flingOffset = velocity * elapsedTime;
		if (elapsedTime < duration) {
			outer.handler.post(this);
		}

	}

}
