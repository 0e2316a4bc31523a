/*
 * After the parent reset runs, marks the instance ready and unpaused.
 */
package unnamed;

public abstract class ResettableTexture extends PanoramaCamera {
	protected boolean ready;
	protected boolean paused;

	@Override
	protected void reset() {
		super.reset();
		ready = true;
		paused = false;
	}
}
