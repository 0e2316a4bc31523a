/*
 * Integer error codes from 1 to 10, each paired with a user-facing message, plus 0 for errors that
 * are not shown.
 */
package unnamed;

/**
 * 实景错误代码及说明，TrueMapException.getSign()返回其中的代码
 */
public class ErrorCodes {

	/** 不需提示的错误(如连接被取消) */
	public static final int silentSign = 0;

	public static final int connectTimeOut = 1;
	public static final String connectTimeOutInfo = "连接超时";

	public static final int connectErr = 2;
	public static final String connectErrInfo = "网络连接错误";

	/**
	 * Cancellation has a message but no code of its own; it falls under silentSign.
	 */
	public static final String connectCancelInfo = "连接已取消";

	public static final int stringAnlayErr = 3;
	public static final String stringAnlayErrInfo = "数据解析错误";

	public static final int notFindStation = 4;
	public static final String notFindStationInfo = "未找到站点";

	public static final int notFindImage = 5;
	public static final String notFindImageInfo = "未找到图片";

	public static final int notFindDB = 6;
	public static final String notFindDBInfo = "未找到数据库";

	public static final int cacheDBErr = 7;
	public static final String cacheDBErrInfo = "缓存数据库错误";

	public static final int imageTypeErr = 8;
	public static final String imageTypeErrInfo = "图片类型错误";

	public static final int nothisCameraID = 9;
	public static final String nothisCameraIDInfo = "无此相机编号";

	public static final int stationRequestFailed = 10;
	public static final String stationRequestFailedInfo = "请求站点不成功";
}
