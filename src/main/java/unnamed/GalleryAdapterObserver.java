/*
 * Handles a station change in the gallery's data set by asking the tile cache manager for the
 * preview (row -1, level 0) of each camera node of the current station. For status 2 it also asks
 * the adapter's big-picture fetcher for each camera's missing tiles at once; otherwise it first
 * moves the gallery selection.
 */
package unnamed;

import com.qualelin.truevision.DMIGallery;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 画廊的站点改变后, 请求三个相机的预览图; 预加载时连同大图瓦片一起下载
 */
public class GalleryAdapterObserver implements Observer {
	final DMIGallery gallery;

	public GalleryAdapterObserver(DMIGallery gallery) {
		this.gallery = gallery;
	}

	public void update(Observable dataSet, Object stationId) {
		Station st = DMIGallery.getCurrentStationInfo(gallery);
		TileCacheManager manager = DMIGallery.getResourceManager(gallery);
		List cameras = st.getNodes();
		if (st.getStatus() != 2) {
			// 显示站点记录的相机
			gallery.setSelection(st.getScale());
		}
		for (int i = 0; i < cameras.size(); i++) {
			String camera = ((MapElement) cameras.get(i)).getName();
			if (st.getStatus() == 2) {
				manager.requestBaseTileWithSize(st.getStationId(), i, -1, 0, 0,
						st.getRegionCode(), camera, 2, st.getScale());
				// The adapter's bigPicFetcher must be set before a status-2 station arrives; a
				// null fetcher throws NullPointerException here.
				DMIGallery.getImageAdapter(gallery).bigPicFetcher.FetchBigPic(i, st.getStationId());
			} else {
				manager.requestBaseTile(st.getStationId(), i, -1, 0, 0,
						st.getRegionCode(), camera, st.getStatus());
			}
		}
	}
}
