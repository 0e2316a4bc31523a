/*
 * Loads bitmaps as positioned tiles; each handle gets its x, y both as size and as offset.
 */
package unnamed;

import android.graphics.Bitmap;

public class TiledTextureCollection extends TextureCollection {
	private Integer timeout;
	private float scale = 1.0F;
	private int columns = 5;
	private int rows = 10;

	@Override
	public void resetOrientation() {
		super.resetOrientation();
		timeout = Integer.valueOf(30);
	}

	/**
	 * resetOrientation must run first to create the list. addTexture re-enters the held lock and
	 * refreshes hasTextures.
	 */
	public void loadTiles(Bitmap bitmap, int x, int y) {
		synchronized (lock) {
			int[] textureId = loadTexture(gl, bitmap);

			try {
				TextureHandle textureHandle = TextureHandle.create(textureId,
						x, y);

				textureHandle.setGl(gl);

				textureHandle.setOffset(x, y);
				addTexture(textureHandle);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
