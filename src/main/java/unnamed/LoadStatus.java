package unnamed;

/**
 * DMIOnline重置、重绘时标明原因的状态名
 */
public class LoadStatus {
	/** 按坐标定位站点 */
	public static final String LOCATE = "locate";
	/** 影像加载结果 */
	public static final String RESULT = "result";
	/** 按站点ID加载 */
	public static final String LOAD = "load";
	/** 转到右侧相机 */
	public static final String NEXT = "next";
	/** 转到左侧相机 */
	public static final String PREVIOUS = "previous";
}
