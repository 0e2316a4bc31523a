/*
 * Observer for download results that passes every notice to the view's main-thread handler.
 * ImageInfo payloads go through showImage, where previews are drawn as a whole frame and other
 * images are loaded one tile at a time. LoadState payloads become imagePreload calls with the
 * state's value.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualelin.panorama.frame.PLSurfaceView;

import java.util.Observable;
import java.util.Observer;

/**
 * 接收TileCacheManager下载的全景图片(在下载线程上)，转到主线程交给PLSurfaceView：
 * 预览图(文件名的相机位为V)切成六面重绘全景，第3级瓦片贴到对应的面上；预加载完成的通知交给预加载监听
 */
public class PanoramaObserver implements Observer {
	final PLSurfaceView view;
	/** 已经通知过首张全景图片的站点 */
	private String firstPicStationId;

	public PanoramaObserver(PLSurfaceView view, Object tag) {
		this.view = view;
	}

	public void update(Observable observable, final Object data) {
		// data is final so the posted Runnable can still read it after update returns.
		if (data instanceof ImageInfo) {
			PLSurfaceView.mainHandlerOf(view).post(new Runnable() {
				public void run() {
					showImage((ImageInfo) data);
				}
			});
		} else if (data instanceof LoadState) {
			PLSurfaceView.mainHandlerOf(view).post(new Runnable() {
				public void run() {
					if (PLSurfaceView.preloadListenerOf(view) != null) {
						PLSurfaceView.preloadListenerOf(view).imagePreload(((LoadState) data).getValue());
					}
				}
			});
		}
	}

	private void showImage(ImageInfo info) {
		Station station = PLSurfaceView.panoramaDataOf(view);
		// 只显示当前站点的图片
		if (station == null || !info.getStationId().equals(station.getStationId())) {
			return;
		}
		// Images of a station the view has already left were dropped above. Bytes that do not
		// decode give null and are ignored, leaving the panorama unchanged.
		Bitmap bitmap = BitmapFactory.decodeByteArray(info.getData(), 0, info.getData().length);
		if (bitmap == null) {
			return;
		}
		if (info.getUrl().contains("-V-")) {
			PLSurfaceView.drawFrame(view, bitmap, info, station.getCount());
			// firstPicStationId lets the first-picture callback fire only once per station, even
			// if a preview arrives again for the same station.
			if (!station.getStationId().equals(firstPicStationId)) {
				firstPicStationId = station.getStationId();
				if (PLSurfaceView.getFirstPicLoadListener(view) != null) {
					PLSurfaceView.getFirstPicLoadListener(view).onFirstPanoPicLoaded();
				}
			}
		} else {
			// Any other file is a tile placed by row and column and followed by a redraw; the
			// empty-event listener is told after each tile.
			view.loadTile(bitmap, info.getRow(), info.getColumn());
			view.redraw();
			if (PLSurfaceView.getEmptyEventListener(view) != null) {
				PLSurfaceView.getEmptyEventListener(view).onLoaded();
			}
		}
	}
}
