/*
 * Zooms a MyImageView frame by frame around the point x,y, moving linearly from startValue. The
 * task reposts itself to the view's handler until duration milliseconds have passed.
 */
package unnamed;

import com.qualelin.truevision.MyImageView;

/**
 * 一个原始的动画执行类，逐帧执行缩放
 * 
 * 
 */
public class ScrollAnimationTask implements Runnable {

	public ScrollAnimationTask(MyImageView view, float duration, long startTime, float startValue, float delta,
			float x, float y) {
		this.view = view;
		this.duration = duration;
		this.startTime = startTime;
		this.startValue = startValue;
		this.delta = delta;
		this.x = x;
		this.y = y;
	}

	final MyImageView view;
	private final float duration;
	private final long startTime;
	private final float startValue;
	private final float delta;
	private final float x;
	private final float y;

	public void run() {
		long curTime = System.currentTimeMillis();
		// Elapsed time is capped at duration, so the last frame lands exactly on startValue +
		// delta * duration. For example, startValue 1, delta 0.002 and duration 500 end at zoom 2.
		float t = Math.min(duration, curTime - startTime);
		double value = startValue + delta * t;

		view.zoomTo((float) value, x, y);

		if (t < duration) {
			view.handler.post(this);
		}
	}
}
