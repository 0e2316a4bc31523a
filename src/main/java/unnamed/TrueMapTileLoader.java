/*
 * Fetches a tile from StationRepository for the current source, passing map type 4 when mapMode is
 * 100 or 101 and 0 otherwise; the caught exception yields null.
 */
package unnamed;

import android.graphics.Bitmap;

import com.qualelin.TV.Exception.TrueMapException;

public class TrueMapTileLoader {
	public static Bitmap loadTile(String url, int canvasId, int tileId, int level) {
		Bitmap tileBitmap = null;
		int mapType = Constants.mapMode == 100 || Constants.mapMode == 101 ? 4 : 0;
		try {
			tileBitmap = StationRepository.loadBitmapTile(url, mapType, canvasId, tileId, SourceType.current);
		} catch (TrueMapException e) {
			e.printStackTrace();
		}
		return tileBitmap;
	}
}
