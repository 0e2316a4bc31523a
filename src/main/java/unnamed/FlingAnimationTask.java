/*
 * Animates a vertical translation of a MyImageView one frame at a time. The task reposts itself to
 * the view's handler until duration milliseconds have passed since startTime.
 */
package unnamed;

import com.qualelin.truevision.MyImageView;

/**
 * 一个原始的动画执行类，逐帧执行纵向平移
 * 
 * 
 */
public class FlingAnimationTask implements Runnable {

	public FlingAnimationTask(MyImageView view, float duration, long startTime, float delta) {
		this.view = view;
		this.duration = duration;
		this.startTime = startTime;
		this.delta = delta;
	}

	final MyImageView view;
	private final float duration;
	private final long startTime;

	private final float delta;

	public void run() {
		long curTime = System.currentTimeMillis();
		// Elapsed time is capped at duration, and the view moves only by the difference from the
		// offset already applied. For example, with delta 0.5 and t 100 the value is 50; if
		// scrollOffset was 30, the view moves by 20.
		float t = Math.min(duration, curTime - startTime);
		double value = delta * t;
		view.translateBy(0, (float) value - view.scrollOffset);
		view.scrollOffset = (float) value;
		if (t < duration) {
			view.handler.post(this);
		}
	}
}
