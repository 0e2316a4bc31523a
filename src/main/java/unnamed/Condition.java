package unnamed;

public interface Condition {
	/**
	 * Tests the condition implemented into this class and returns its success.
	 * @return true if the condition is fulfilled, false otherwise.
	 */
	boolean test();
}
