/*
 * Reads one image tile out of a packed file under basePath: an index region starting at byte z + 4
 * holds a 12-byte entry per grid cell, giving where that tile's image bytes start and how many
 * there are. loadTile builds the path and picks width and height factors for edge tiles. readTile
 * makes two passes over the file, one for the index lookup and one for the data, then decodes the
 * bytes. scaleBitmap trims the decoded image to those factors. I/O failures are printed and give a
 * null bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileTileLoader {
	public static String basePath = "/sdcard/hdf";
	public static int mode = 0;

	public static int getMode() {
		return mode;
	}

	protected static Bitmap readTile(String filename, int z, int x, int y,
			float nX, float nY, int level) {
		int leng = 0;
		// ds[0] is the row stride of the index, so cell (x, y) is entry x * ds[0] + y.
		int[] ds = TileMath.gridSizeForLevel(level);
		Bitmap bm = null;
		int offs = 0;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(filename)));
			// The index sits z bytes into the file, past a further 4-byte field, so z works as the
			// start of this tile's section.
			dis.skipBytes(z);
			dis.skipBytes(4);
			// each index entry holds an 8-byte offset and a 4-byte length, stored little-endian
			int skip = ((x * ds[0]) + y) * 12;
			// With ds[0] = 4, cell (1, 2) is entry 6, so 72 bytes are skipped.
			dis.skipBytes(skip);
			byte[] offset = new byte[8];
			byte[] length = new byte[4];
			dis.read(offset);
			dis.read(length);
			dis.close();
			// Reversing both fields turns their little-endian bytes into the big-endian order that
			// bytesToInt expects.
			byte[] offsetC = new byte[offset.length];
			byte[] lengthC = new byte[length.length];
			for (int i = 0; i < offset.length; i++) {
				offsetC[i] = offset[(offset.length - 1) - i];
			}
			for (int j = 0; j < lengthC.length; j++) {
				lengthC[j] = length[(lengthC.length - 1) - j];
			}
			// For any dataVersion other than 1, the stored offset counts from the section start z,
			// so z is added to get a file position; version 1 uses the value as it is.
			offs = MapConfig.dataVersion != 1 ? (bytesToInt(offsetC) + z) : bytesToInt(offsetC);
			leng = bytesToInt(lengthC);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If the index pass failed, offs and leng are still 0, so no bytes are read and decoding
		// the empty array gives null instead of a wrong tile.
		try {
			byte[] data = new byte[leng];
			// The file is opened a second time because the first stream was closed after the index
			// read and cannot seek back.
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(filename)));
			dis.skipBytes(offs);
			dis.read(data);
			dis.close();
			// Exact float comparison works here because loadTile assigns the literal 1.0F for
			// full-size tiles.
			if ((nX == 1.0f) && (nY == 1.0F)) {
				bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else {
				Bitmap tmpbm = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				bm = scaleBitmap(tmpbm, nY, nX);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	public static Bitmap loadTile(TileId tile, int x, int y, int level) {
		String url = new StringBuilder(String.valueOf(basePath)).append("/")
				.toString();
		url = new StringBuilder(String.valueOf(url)).append(tile.getName())
				.toString();

		int z = tile.getZoom();
		float nX = 1.0F;
		float nY = 1.0F;
		int[] zoomGroup;
		// Level 0 always halves the width and keeps the full height.
		if (level == 0) {
			nX = 0.5F;
			nY = 1.0f;
		} else {
			// x is bounded by zoomGroup[1] and y by zoomGroup[0]; only the last column or last row
			// gets a fractional factor, and only when its entry in zoomGroup[2] or zoomGroup[3] is
			// positive.
			zoomGroup = TileMath.levelLayout(level);
			int h = zoomGroup[0];
			int w = zoomGroup[1];
			if (x < w - 1)
				nX = 1.0F;
			else if (zoomGroup[2] > 0) {
				nX = TileMath.normalizedX(zoomGroup[2]);
			} else {
				nX = 1.0F;
			}
			if (y < h - 1)
				nY = 1.0F;
			else if (zoomGroup[3] > 0)
				nY = TileMath.normalizedY(zoomGroup[3]);
			else {
				nY = 1.0F;
			}
		}
		Bitmap result = readTile(url, z, x, y, nX, nY, level);
		return result;
	}

	/**
	 * Creates an ARGB_8888 bitmap of (int)(width * nX) by (int)(height * nY) and copies the
	 * same-sized top-left region into it without stretching; 256×256 with nX 0.5 gives the left
	 * 128×256. The source is recycled, so callers must not use it afterwards, and null input
	 * returns null.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, float nX, float nY) {
		Bitmap backgroundBitmap = null;
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			int newWidth = (int) (width * nX);
			int newHeight = (int) (height * nY);
			backgroundBitmap = Bitmap.createBitmap(newWidth, newHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(backgroundBitmap);
			Rect srcRect = new Rect(0, 0, newWidth, newHeight);
			Rect dstRect = new Rect(0, 0, newWidth, newHeight);
			canvas.drawBitmap(bm, srcRect, dstRect, null);
			canvas.save(31);
			canvas.restore();
			bm.recycle();
		}
		return backgroundBitmap;
	}

	/**
	 * Reads the bytes big-endian, with the first byte shifted by 24; {0, 0, 1, 2} gives (1 << 8) +
	 * 2 = 258.
	 */
	public static int bytesToInt(byte[] bArr) {
		int ret = 0;
		for (int i = 0; i < bArr.length; i++) {
			ret += ((bArr[i] & 0xFF) << (3 - i) * 8);
		}
		return ret;
	}
}
