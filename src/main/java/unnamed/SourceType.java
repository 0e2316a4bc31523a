/*
 * Integer codes for the data source, ONLINE 1 or OFFLINE 2, plus aliases that each equal one of
 * them; as compile-time constants, their values are copied into the code that uses them.
 */
package unnamed;

/**
 * 数据来源：在线(站点库与图片服务)或离线图包(truemap.db和图片容器文件)。
 * 各处代码以不同的名字引用同一取值。
 */
public class SourceType {
	/** 在线数据 */
	public static final int ONLINE = 1;
	/** 离线图包 */
	public static final int OFFLINE = 2;

	public static final int online = ONLINE;
	public static final int offline = OFFLINE;
	/** 演示页面使用的默认来源 */
	public static final int DEFAULT = ONLINE;
	/** 在线影像视图(DMIOnline)的图片 */
	public static final int IMAGE = ONLINE;
	/** 在线模式下TileDecoder取切片的来源 */
	public static final int current = ONLINE;
	/** 量测视图的图片，尺寸按离线影像计 */
	public static final int MAP = OFFLINE;
}
