package unnamed;

/**
 * Callback for position changes.
 */
public interface PositionListener {
	/**
	 * Called with the new position.
	 */
	public void onPosition(float x, float y, float z);
}
