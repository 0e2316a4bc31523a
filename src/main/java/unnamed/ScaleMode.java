package unnamed;

/**
 * DMIOnline的缩放模式
 */
public class ScaleMode {
	/** 未缩放(resetView恢复为此值) */
	public static final int UNSCALED = 0;
}
