/*
 * Pairs a rectangle of four int edges with a reflected Method. Keys compare equal and hash alike
 * whenever their edges match, whatever their methods. The method is therefore carried along but
 * plays no part in lookup by key.
 */
package unnamed;

import java.lang.reflect.Method;

public class RenderKey {
	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;

	public Method method = null;

	public RenderKey() {
		this(0, 0, 0, 0, null);
	}

	public RenderKey(int left, int top, int right, int bottom,
			Method method) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		this.method = method;
	}

	public boolean matches(RenderKey other) {
		return (left == other.left)
				&& (top == other.top) && (right == other.right)
				&& (bottom == other.bottom);
	}

	public boolean equals(Object obj) {
		return matches((RenderKey) obj);
	}

	/**
	 * Uses a 31-multiplier hash over left, top, right and bottom, in that order.
	 */
	public int hashCode() {
		int result = left;
		result = 31 * result + top;
		result = 31 * result + right;
		result = 31 * result + bottom;
		return result;
	}

	protected void finalize() throws Throwable {
		method = null;
		super.finalize();
	}
}
