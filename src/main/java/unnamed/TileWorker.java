/*
 * Runnable with two modes, chosen by whether loader is set. With a loader it is one of several
 * workers draining loader.tileStack, and the worker that leaves loader.activeWorkers last sends
 * message 1 to its ReloadHandler. Without one, setListener, setTiles, setBatchSize and setHandler
 * must be called before run, which then decodes the tile list and posts it in batches.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.qualelin.TV.Exception.TrueMapException;
import com.qualelin.TV.TrueVision.DMIOnline;

import java.util.ArrayList;
import java.util.List;

/**
 * 切片加载任务。
 * DMIOnline的TileLoader用它取出待加载的切片逐个加载，显示在视图上，全部加载完后通知视图(target)；
 * TaskDispatcher用它按批解码一组切片，每批通过handler发回
 */
public class TileWorker implements Runnable {
	/** 切片全部加载后通知的视图 */
	MapStateListener target;
	private DMIOnline view;
	private TileLoader loader;
	private Handler handler;
	private TileId listener;
	private List tiles = new ArrayList();
	private int mode;
	/**
	 * A value of 0 or below makes each tile its own batch, since size >= batchSize is then always
	 * true.
	 */
	private int batchSize = 1;

	public TileWorker() {
	}

	public TileWorker(DMIOnline view, TileLoader loader) {
		this.view = view;
		this.loader = loader;
		this.target = DMIOnline.getSelfListener(view);
		this.handler = new ReloadHandler(this);
	}

	public void setListener(TileId tile) {
		listener = tile;
	}

	public void setTiles(List tileIndexes, int level) {
		// The list is copied, so later changes to tileIndexes do not reach a worker that is
		// already running.
		tiles = new ArrayList(tileIndexes);
		mode = level;
	}

	public void setBatchSize(int size) {
		batchSize = size;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (loader != null) {
			loadVisibleTiles();
		} else {
			decodeTiles();
		}
	}

	/**
	 * 加载TileLoader中待加载的切片
	 */
	private void loadVisibleTiles() {
		while (!loader.stopped) {
			TileMarker marker;
			// The stack is shared by all workers, so the empty check and the pop happen under the
			// loader's lock, while the download itself runs outside it.
			synchronized (loader) {
				if (loader.tileStack.isEmpty()) {
					break;
				}
				marker = (TileMarker) loader.tileStack.pop();
			}
			try {
				Bitmap bitmap = StationRepository.loadBitmapTile(marker.getGuid(), marker.getLevel(),
						marker.getRow(), marker.getColumn(), view.mapMode);
				// stopped is checked again after the download so a tile fetched during a stop is
				// not shown; a tile that fails is logged and the loop moves on to the next.
				if (bitmap != null && !loader.stopped) {
					marker.showBitmap(bitmap);
					synchronized (loader) {
						loader.cachedTiles.add(marker);
					}
					view.getOverlayManager().addItem(marker);
				}
			} catch (TrueMapException e) {
				e.printStackTrace();
			}
		}
		boolean last;
		// Removing itself and testing for empty in one locked step means only one worker sees the
		// set empty and sends the message.
		synchronized (loader) {
			loader.activeWorkers.remove(this);
			last = loader.activeWorkers.isEmpty();
		}
		if (last && !loader.stopped) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 按批解码切片(TileIndex)，每满一批发送一次MSG_DONE
	 */
	private void decodeTiles() {
		ArrayList batch = new ArrayList();
		try {
			for (int i = 0; i < tiles.size(); i++) {
				TileIndex index = (TileIndex) tiles.get(i);
				batch.add(TileDecoder.decodeTile(listener, index.tileX, index.tileY, mode));
				// For example, 5 tiles with batchSize 2 are sent as batches of 2, 2 and 1; an
				// empty list sends nothing.
				if (batch.size() >= batchSize || i == tiles.size() - 1) {
					handler.sendMessage(Message.obtain(null, TaskDispatcher.MSG_DONE, batch));
					// A fresh list for each batch, since the one just sent now belongs to the
					// receiving handler.
					batch = new ArrayList();
				}
			}
		} catch (Exception e) {
			// Batches sent before the failure stay sent, and the remaining tiles are skipped.
			handler.sendMessage(Message.obtain(null, TaskDispatcher.MSG_ERROR, null));
		}
	}
}
