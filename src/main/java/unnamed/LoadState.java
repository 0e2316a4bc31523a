/*
 * Holds one int; fetch tasks set it to a request's loadIndex to report a finished batch.
 */
package unnamed;

public class LoadState {

	private int value;

	public int getValue() {

		return value;
	}

	public void setValue(int value) {

		this.value = value;
	}
}
