/*
 * Requests every level-3 tile still missing for one camera's picture in the gallery's current
 * station. It walks the picture's tile grid, where 0 marks a tile not yet received, and asks the
 * tile cache manager for each such cell.
 */
package unnamed;

import com.qualelin.truevision.DMIGallery;
import com.qualelin.truevision.FetchBigPicListener;

/**
 * 请求一个相机还没有收到的大图瓦片(3级, 256像素一块)
 */
public class GalleryAdapterListener implements FetchBigPicListener {
	final DMIGallery gallery;

	public GalleryAdapterListener(DMIGallery gallery) {
		this.gallery = gallery;
	}

	public void FetchBigPic(int cameraIndex, String stationId) {
		Station st = DMIGallery.getCurrentStationInfo(gallery);
		TileCacheManager manager = DMIGallery.getResourceManager(gallery);
		TileBitmapHolder picture = (TileBitmapHolder) DMIGallery.getDataSet(gallery).getItems().get(cameraIndex);
		String camera = ((MapElement) st.getNodes().get(cameraIndex)).getName();
		// The grid is indexed [column][row], but both requests take row before column.
		for (int col = 0; col < picture.grid.length; col++) {
			for (int row = 0; row < picture.grid[col].length; row++) {
				if (picture.grid[col][row] == 0) {
					// Status 2 uses the sized request with fixed mode 2 and the station scale; any
					// other status is passed through as the request mode.
					if (st.getStatus() == 2) {
						manager.requestBaseTileWithSize(stationId, cameraIndex, row, col, 3,
								st.getRegionCode(), camera, 2, st.getScale());
					} else {
						manager.requestBaseTile(stationId, cameraIndex, row, col, 3,
								st.getRegionCode(), camera, st.getStatus());
					}
				}
			}
		}
	}
}
