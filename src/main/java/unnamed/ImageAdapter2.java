/*
 * Gallery adapter with one cached view per camera picture, up to three, taken from the station
 * data set. setDataSet must be called before use: it supplies the picture list and makes this
 * adapter observe station changes. A station change releases the old bitmaps, resets the views and
 * forwards the change to the station listener, which requests new tiles. Message 4 on uiHandler
 * refreshes the views and, once per station, reports the selected camera's first picture.
 * releaseViews detaches both observers and drops pending messages.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.qualelin.truevision.FetchBigPicListener;
import com.qualelin.truevision.MyImageView;
import com.qualelin.truevision.PreloadDataListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 路网影像画廊的适配器: 三个相机各一张图片。
 * 站点改变时请求三个相机的预览图, 收到的图片块由TileDecodeTask绘制到对应相机的图片上,
 * 选中相机的预览图到达后请求其大图瓦片。
 */
public class ImageAdapter2 extends BaseAdapter implements Observer, Handler.Callback {
	final Context context;
	/** 当前站点与选中的相机 */
	StationDataSet station;
	/** 三个相机的图片(TileBitmapHolder) */
	List cameraPictures;
	/** 解码收到的图片块, 每块画完后显示 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			showPictures();
		}
	};
	/** 消息4: 有图片更新 */
	Handler uiHandler = new Handler(Looper.getMainLooper(), this);
	FetchBigPicListener bigPicFetcher;
	PreloadDataListener preloadListener;
	private Observer stationListener;
	private DmiLoadListener firstPictureListener;
	private TileCacheManager resourceManager;
	/**
	 * Created once and registered with the resource manager in setResourceManager; releaseViews
	 * unregisters it.
	 */
	private final Observer overlayObserver = new OverlayUpdateObserver(this);
	/**
	 * Holds one slot per position 0 to 2.
	 */
	private final MyImageView[] views = new MyImageView[3];
	/**
	 * The bitmap each cached view was built with. It is compared by reference to detect that a
	 * position now has a different picture.
	 */
	private final Bitmap[] shownBitmaps = new Bitmap[3];
	/**
	 * Cleared on each station change, so the first picture of every station is reported once.
	 */
	private boolean firstPictureLoaded;

	public ImageAdapter2(Context context) {
		this.context = context;
	}

	/**
	 * Only the manager set last is detached by releaseViews.
	 */
	public void setResourceManager(TileCacheManager resourceManager) {
		this.resourceManager = resourceManager;
		resourceManager.addObserver(overlayObserver);
	}

	public void setDataSet(StationDataSet dataSet) {
		this.station = dataSet;
		// Keeps the list returned by getItems; getCount, getView and update all read this list.
		this.cameraPictures = dataSet.getItems();
		dataSet.addObserver(this);
	}

	/** 大图瓦片的请求者 */
	public void addListener(FetchBigPicListener listener) {
		// Each addListener overload replaces the earlier listener of its kind, so only one of each
		// kind is kept.
		this.bigPicFetcher = listener;
	}

	/** 站点改变时请求预览图者 */
	public void addListener(Observer listener) {
		this.stationListener = listener;
	}

	/** 站点的首张图片显示时通知 */
	public void addListener(DmiLoadListener listener) {
		this.firstPictureListener = listener;
	}

	/** 预加载完毕时通知 */
	public void addListener(PreloadDataListener listener) {
		this.preloadListener = listener;
	}

	/** 站点改变: 放开旧图片, 请求新站点的预览图 */
	public void update(Observable observable, Object stationId) {
		// The old bitmaps are released and the views are cleared before the gallery is notified.
		// The station listener runs last, so new tile requests start only after the old state is
		// gone.
		for (int i = 0; i < cameraPictures.size(); i++) {
			((TileBitmapHolder) cameraPictures.get(i)).releaseBitmaps();
		}
		firstPictureLoaded = false;
		resetViews();
		notifyDataSetChanged();
		if (stationListener != null) {
			stationListener.update(observable, stationId);
		}
	}

	public boolean handleMessage(Message msg) {
		// Other message codes do nothing but are still reported as handled.
		if (msg.what == 4) {
			showPictures();
			int index = station.getCameraIndex();
			// 预览图可能已被先到的瓦片合成的大图取代
			if (!firstPictureLoaded && index < cameraPictures.size() && pictureOf(index) != null) {
				firstPictureLoaded = true;
				if (firstPictureListener != null) {
					firstPictureListener.onFirstPictureLoaded();
				}
			}
		}
		return true;
	}

	/** 显示图片的变化: 换了图片的视图重建, 其余的重绘(瓦片直接画在大图上) */
	void showPictures() {
		boolean changed = false;
		// Bounded by both the view slots and the picture count, so fewer than three pictures is
		// handled.
		for (int i = 0; i < views.length && i < cameraPictures.size(); i++) {
			if (views[i] != null) {
				// A different bitmap object means the view must be rebuilt through
				// notifyDataSetChanged; the same object only needs redrawing because its pixels
				// changed in place.
				if (shownBitmaps[i] != pictureOf(i)) {
					changed = true;
				} else {
					views[i].invalidate();
				}
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Prefers the second bitmap over the main one and returns null when neither exists yet.
	 */
	private Bitmap pictureOf(int position) {
		TileBitmapHolder picture = (TileBitmapHolder) cameraPictures.get(position);
		if (picture.getSecondBitmap() != null) {
			return picture.getSecondBitmap();
		}
		return picture.getMainBitmap();
	}

	public int getCount() {
		return cameraPictures.size();
	}

	public Object getItem(int position) {
		return cameraPictures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap = pictureOf(position);
		// Builds a view only when the slot is empty or its bitmap changed; otherwise it returns
		// the cached view and ignores convertView.
		if (views[position] == null || shownBitmaps[position] != bitmap) {
			// With no bitmap yet, the default image size from MapConfig.imagePixOri is used, so
			// the empty view already has picture dimensions.
			int width = MapConfig.imagePixOri.getWidth();
			int height = MapConfig.imagePixOri.getHeight();
			if (bitmap != null) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			MyImageView view = new MyImageView(context, width, height,
					parent.getWidth(), parent.getHeight());
			view.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (bitmap != null) {
				// 左相机靠右, 右相机靠左, 三张图片相接
				int align = MyImageView.ALIGN_CENTER;
				if (position == 0) {
					align = MyImageView.ALIGN_RIGHT;
				} else if (position == 2) {
					align = MyImageView.ALIGN_LEFT;
				}
				view.setBitmapWithAlignment(bitmap, align, 1.0F);
			}
			views[position] = view;
			shownBitmaps[position] = bitmap;
		}
		return views[position];
	}

	/** 清空视图上的图片, 下次显示时重建视图 */
	public void resetViews() {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				// Detaches the bitmap from the old view before the view is dropped.
				views[i].setImageBitmap(null);
			}
			views[i] = null;
			shownBitmaps[i] = null;
		}
	}

	/** 释放: 不再接收图片, 丢弃未处理的图片块 */
	public void releaseViews() {
		if (resourceManager != null) {
			resourceManager.deleteObserver(overlayObserver);
		}
		if (station != null) {
			station.deleteObserver(this);
		}
		// Clearing both handlers stops any queued tile drawing or refresh from running after
		// release.
		handler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
	}
}
