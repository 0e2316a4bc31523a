/*
 * Aliases SourceType's online and offline values so they can be passed as a map type.
 */
package unnamed;

/**
 * TrueVision的地图模式(loadMap的mapType)：即其数据来源
 */
public class AnchorMode {
	public static final int ONLINE = SourceType.ONLINE;
	public static final int OFFLINE = SourceType.OFFLINE;
}
