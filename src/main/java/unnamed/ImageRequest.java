/*
 * One image fetch. Its identity is only the key: equals and hashCode use nothing else, so two
 * requests with the same key but different modes or retry counts count as duplicates in sets and
 * maps.
 */
package unnamed;

import android.net.Uri;

/**
 * 一次图片请求: 图片地址、所属站点与相机、行列号、请求模式
 */
class ImageRequest {
	/** 图片地址 */
	final Uri url;
	/** 请求的标识, 即编码后的图片地址 */
	final String key;
	final String stationId;
	final int cameraIndex;
	/** 行号, -1为预览图 */
	final int row;
	final int column;
	/** 站点名称(数据集名称), 也是缓存库名 */
	final String stationName;
	/** 0: 只从网络加载, 1: 先读缓存再从网络加载并保存, 2: 预加载, 下载并保存 */
	final int mode;
	/** 图片文件名, 缓存中的键 */
	final Uri fileUri;
	/** 预加载序号, 全部下载完毕时随LoadState送出 */
	final int loadIndex;
	/**
	 * Starts at 0 and is the only field that can change after construction; equality ignores it.
	 */
	int retryCount;

	ImageRequest(HttpImageLoader loader, Uri url, String key, String stationId,
			int cameraIndex, int row, int column, String stationName, int mode,
			Uri fileUri) {
		// The short form sets loadIndex to 0.
		this(loader, url, key, stationId, cameraIndex, row, column,
				stationName, mode, fileUri, 0);
	}

	ImageRequest(HttpImageLoader loader, Uri url, String key, String stationId,
			int cameraIndex, int row, int column, String stationName, int mode,
			Uri fileUri, int loadIndex) {
		this.url = url;
		this.key = key;
		this.stationId = stationId;
		this.cameraIndex = cameraIndex;
		this.row = row;
		this.column = column;
		this.stationName = stationName;
		this.mode = mode;
		this.fileUri = fileUri;
		this.loadIndex = loadIndex;
	}

	@Override
	public boolean equals(Object o) {
		// key must not be null, or equals and hashCode throw NullPointerException.
		return o instanceof ImageRequest && key.equals(((ImageRequest) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
