/*
 * Thin facade over one CacheDatabase instance, created in the constructor, that forwards tile
 * lookups and existence checks keyed by server URL, tile x and y, zoom and night mode.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.TV.Exception.TrueMapException;

public class BitmapCache {

	private CacheDatabase cache;

	public BitmapCache() {
		cache = new CacheDatabase();
	}

	/**
	 * Only hands the directory to setCacheDir; a TrueMapException thrown there propagates to the
	 * caller.
	 */
	public void clearCache(String cacheDirectory)
			throws TrueMapException {
		cache.setCacheDir(cacheDirectory);
	}

	public Bitmap loadBitmap(String strServerURL, int x, int y, int zoom,
			int nNightMode) {
		return cache.getTile(strServerURL, x, y, zoom, nNightMode);
	}

	public boolean isCached(String strServerURL, int x, int y, int zoom,
			int nNightMode) {
		return cache.hasTile(strServerURL, x, y, zoom, nNightMode);
	}
}
