/*
 * Plain int codes 0 to 3, compared as ints by callers.
 */
package unnamed;

/**
 * 标记的显示状态
 */
public class MarkerState {
	public static final int NORMAL = 0;
	public static final int SELECTED = 1;
	public static final int FOCUSED = 2;
	public static final int HIDDEN = 3;
}
