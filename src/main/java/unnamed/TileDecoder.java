/*
 * Picks the tile source from the static mode: 1 reads from files under basePath, 0 looks up
 * tile.key in the repository, and any other value returns null.
 */
package unnamed;

import android.graphics.Bitmap;

public class TileDecoder {

	public static boolean enabled = false;

	public static int mode = 1;

	public static void setMode(int mode) {
		TileDecoder.mode = mode;
	}

	public static void setBasePath(String path) {
		FileTileLoader.basePath = path;
		CacheDatabase2.setDbPath(path);
	}

	public static Bitmap decodeTile(TileId tile, int x, int y, int level) {
		Bitmap b = null;
		if (mode == 1) {
			b = FileTileLoader.loadTile(tile, x, y, level);
		} else if (mode == 0) {
			b = TrueMapTileLoader.loadTile(tile.key, x, y, level);
		}
		return b;
	}

}
